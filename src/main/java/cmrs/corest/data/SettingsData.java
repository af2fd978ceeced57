/*
 * Holds the values that Settings reads and writes directly through package-private fields.
 * Settings creates a default instance when its file is new or empty, otherwise gets one from
 * CorestSerializer's XML, and serializes it back on save.
 */
package cmrs.corest.data;

import java.util.ArrayList;

/**
 * SettingsData contains data for the Settings class.
 */
public class SettingsData {
              
    String corpusName;
    /**
     * When null or empty, Settings.getCorpus falls back to corpusName.
     */
    String subcorpusName;
    String cqpQuery;
    String simpleQuery;
    String editor;
    String lookAndFeel;
    
    int corpusSize;
    int fontSize;
    int selectedWordListTab;
    
    /**
     * Window geometry is in device independent pixels.
     */
    double windowLeft;
    double windowUpper;
    double windowWidth;
    double windowHeight;
    
    boolean useFilter;
    boolean useScrollBars;
    
    ArrayList<String> filterValues;
    
    public SettingsData() {
        filterValues = new ArrayList<>();
        
        corpusName = "KORPUS-DK";
        // Null means no subcorpus is selected, so the default corpus is the main corpus.
        subcorpusName = null;
        cqpQuery = "[word=\"korpus\"]";
        simpleQuery = "korpus";
        corpusSize = 110000000;
        
        useFilter = false;
        filterValues = null;
        
        fontSize = 13;     
        
        editor = AppData.USER_ID_UNKNOWN;
        
        useScrollBars = true;
        lookAndFeel = "2019";
        selectedWordListTab = 0;
        
        windowLeft = 0.0;
        windowUpper = 0.0;
        windowWidth = 1200.0;
        windowHeight = 700.0;

        
    }
}
