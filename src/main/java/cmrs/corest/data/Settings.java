package cmrs.corest.data;

import cmrs.basics.TextReader;
import cmrs.basics.TextWriter;
import cmrs.serializer.CorestSerializer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Settings defines how CoREST's settings file is saved.
 */
public class Settings {

    private static final Logger LOG = Logger.getLogger(Settings.class.getName());   
           
    SettingsData settingsData;
    String settingsFileName;
    
    private boolean fileCreated;
    
    /*
     * createdNewSettingsFile returns true if the settings file did not 
     * exist when calling the object constructor and has therefore been
     * created (in which case it is empty). The settings that are read
     * in the constructor then contain the default values, and not
     * necessarily the values last saved from the GUI.
     */
    public boolean createdNewSettingsFile() {
        return this.fileCreated;
    }
    
    /**
     * A constructor to create a Settings object. The path identifies a folder
     * where the settings XML file should be saved and/or read from, and the 
     * file data identifies the unique name of that file, except that all spaces 
     * are replaced by dashes (and .xml is added).
     * @param path The full path of the local folder where the file should be 
     * read from or saved to.
     * @param fileName The unique name of the settings file.
     */
    public Settings(String path, String fileName) {
        
        // Example: path "/home/u/.CoREST" and name "settings-V S" give
        // "/home/u/.CoREST/settings-V-S.xml".
        fileName = fileName.replace(" ","-")+".xml";
        File dir = new File(path);
        // mkdir creates only the last directory, so the parent of path must already exist. It
        // returns false when the directory exists, which is the usual case.
        boolean dirCreated = dir.mkdir();
        LOG.log(Level.INFO, "DIRECTORY {0} CREATED: {1}", new Object[]{path, dirCreated});
        
        this.fileCreated = false;
        this.settingsFileName = path+"/"+fileName;
        File file = new File(this.settingsFileName);
        
        try {
            // createNewFile returns false when the file already exists. If it throws, fileCreated
            // stays false and the constructor goes on to read the file anyway.
            this.fileCreated = file.createNewFile();
        } catch (IOException ex) {
            LOG.severe(ex.getMessage());
        }
        
        LOG.log(Level.INFO, "SETTINGSFILE {0} CREATED: {1}", new Object[]{this.settingsFileName, this.fileCreated});

        // An existing file is read in full, with its lines concatenated with nothing between them.
        // An empty file yields the defaults, the same as a newly created one.
        if (!this.fileCreated) {
            LOG.log(Level.INFO, "READING SETTINGS FROM FILE: {0}", this.settingsFileName);
            // Settings are read as LATIN1 and written as LATIN1 in save. Both must use the same
            // encoding, or non-ASCII values would not read back as written.
            TextReader settingsFile = new TextReader(this.settingsFileName,TextReader.LATIN1);
            String line, xmlStr = "";
            
            while ((line = settingsFile.readLine()) != null) {
                xmlStr += line;
            }
            LOG.log(Level.INFO, "SETTINGS DATA:\n{0}", xmlStr);
            if (xmlStr.equals(""))
                this.settingsData = new SettingsData();
            else
                this.settingsData = (SettingsData)(new CorestSerializer()).toObj(xmlStr);
        } 
        else {
            LOG.info("USING DEFAULT SETTINGS");
            this.settingsData = new SettingsData();
        }
    }

    /**
     * Returns the most specific corpus setting. If there exists a Subcorpus
     * setting, returns this one; otherwise returns the main corpus.
     * @return The most "specific" corpus available as a setting.
     */
    public String getCorpus() {
        // A null or empty subcorpus name means no subcorpus is selected, so the main corpus is
        // returned.
        if (this.settingsData.subcorpusName != null && !this.settingsData.subcorpusName.equals(""))
            return this.settingsData.subcorpusName;
        else
            return this.settingsData.corpusName;
    }
    
    /**
     * Indicates whether this setting includes any sub-corpus info.
     * @return True if there is a user-specified subcorpus, false otherwise.
     */
    public boolean hasSubcorpus() {
        return (this.settingsData.subcorpusName != null && !this.settingsData.subcorpusName.equals(""));
    }
    
    /**
     * Returns the name of the main corpus currently selected by the user.
     * Sub-corpus selections are not included in this - they are accessible
     * via the getCorpus method.
     * @return The name of the main corpus currently selected by the user.
     */
    public String getMainCorpus() {
        return this.settingsData.corpusName;
    }
    
    /**
     * getCorpusSize provides the size (number of tokens) for the currently selected
     * (sub)corpus (or minicorpus).
     * @return The size (number of tokens) for the currently selected (sub)corpus
     */
    public int getCorpusSize() {
        return this.settingsData.corpusSize;
    }
    
    /**
     * setCorpusSize sets the size (number of tokens) for the currently selected
     * (sub)corpus (or minicorpus).
     * @param size size (number of tokens) for the currently selected (sub)corpus
     */
    public void setCorpusSize(int size) {
        this.settingsData.corpusSize = size;
    }
    /**
     * To set corpus (and possible subcorpus) in one operation, use this.
     * @param mainCorpus The name of the main corpus.
     * @param subCorpus The name of the subcorpus.
     */
    public void setCorpus(String mainCorpus, String subCorpus) {
        // Passing null or "" as subCorpus clears the subcorpus, so getCorpus then returns
        // mainCorpus.
        this.settingsData.corpusName = mainCorpus;
        this.settingsData.subcorpusName = subCorpus;
    }
    
    /**
     * Store the NAME of the (only) subcorpus in use. 
     * If no subcorpus exists, call setMainCorpus rather, to save just the 
     * main corpus.
     * @param subCorpus
     */
    public void setSubCorpus(String subCorpus) {
        this.settingsData.subcorpusName = subCorpus;
    }
    
    /**
     * When no subcorpus is in use, use this function to store a corpus name.
     * To write both corpus AND subcorpus names, use the setCorpus method.
     * @param mainCorpus
     */
    public void setMainCorpus(String mainCorpus) {
        this.settingsData.corpusName = mainCorpus;
    }    
    
    /**
     * getCqpQuery returns a CQP version of the current query.
     * @return 
     */
    public String getCqpQuery() {
        return this.settingsData.cqpQuery;
    }
    
    /**
     * setCqpQuery updates the CQP version of the current query.
     * @param q 
     */
    public void setCqpQuery(String q) {
        this.settingsData.cqpQuery = q;
    }    
    
    /**
     * getSimpleQuery returns a "plain text" version of the current query.
     * @return 
     */
    public String getSimpleQuery() {
        return this.settingsData.simpleQuery;
    }
    
    /**
     * setSimpleQuery updates the "plain text" version of the current query.
     * @param q 
     */
    public void setSimpleQuery(String q) {
        this.settingsData.simpleQuery = q;
    }
        
    /**
     * To store the current filter values, use this.
     * @param values The current filter values.
     */
    public void setFilterValues(ArrayList<String> values) {
        // Stores a copy, so later changes to the caller's list do not reach the stored settings.
        // values must not be null.
        this.settingsData.filterValues = (ArrayList<String>)values.clone();
    }
    
    /**
     * To retrieve the current filter values, use this.
     * @return The current filter values.
     */
    public ArrayList<String> getFilterValues() {
        // Returns the stored list itself, not a copy. It is null in fresh default settings.
        return this.settingsData.filterValues;
    }
    
    /**
     * To indicate whether filtering should be applied, use this.
     * @param useFilter Whether filtering should be applied or not.
     */
    public void setUseFilterProp(boolean useFilter) {
        this.settingsData.useFilter = useFilter;
    }
    
    /**
     * To retrieve whether filtering should be applied or not, use this.
     * @return Whether filtering should be applied or not.
     */
    public boolean getUseFilterProp() {
        return this.settingsData.useFilter;
    }
    
    /**
     * To set a new font size, pass the int number of the new size.
     * @param fs
     */
    public void setFontSize(int fs) {
        this.settingsData.fontSize = fs;
    }
    
    /**
     * To identify the current font size, use this.
     * @return 
     */
    public int getFontSize() {
        return this.settingsData.fontSize;
    }
    
    /**
     * To store the current editor identifier, use this.
     * @param editor The current editor identifier.
     */
    public void setEditor(String editor) {
        this.settingsData.editor = editor;
    }
    
    /**
     * To retrieve the current editor identifier, use this.
     * @return The current editor identifier.
     */
    public String getEditor() {
        return this.settingsData.editor;
    }    
    
    /**
     * To store a user-configurable preference to show scrollbars, or not, use this.
     * @param useScrollBars 
     */
    public void setUseScrollBars(boolean useScrollBars) {
        this.settingsData.useScrollBars = useScrollBars;
    }

    /**
     * To retrieve user-configurable preference to show scrollbars, or not, use this.
     * @return 
     */
    public boolean getUseScrollBars() {
        return this.settingsData.useScrollBars;
    }    
    
    /**
     * To store a user-configurable look-and-feel, use this. It's a string code
     * that correlates with the internally handled index of available values.
     * @param lookAndFeel  The user's preferred look-and-feel, as an index code
     * corresponding to the available values in CoREST.
     */
    public void setLookAndFeel(String lookAndFeel) {
        this.settingsData.lookAndFeel = lookAndFeel;
    }

    /**
     * To retrieve the user's configured look-and-feel, use this.
     * @return A code corresponding to the look-and-feel that this user has chosen.
     */
    public String getLookAndFeel() {
        return this.settingsData.lookAndFeel;
    }    
    
    /**
    * To get the currently selected word list tab, use this.
    * @return int corresponding to the selected tab number.
    */
    public int getSelectedWordListTab() {
        return this.settingsData.selectedWordListTab;
    }
    
    /**
    * To set the currently selected word list tab, use this.
    * @param tab Integer corresponding to the selected tab number.
    */
    public void setSelectedWordListTab(int tab) {
        this.settingsData.selectedWordListTab = tab;
    }

    /**
    * To get the "preferred" main application window width / frame width,
    * use this.
    * @return Width in device independent pixels (DIPs).
    */
    public double getWindowWidth() {
        return this.settingsData.windowWidth;
    }
    
    /**
    * To set the "preferred" main window width / frame width,
    * use this.
    * @param width Width in device independent pixels (DIPs).
    */
    public void setWindowWidth(double width) {
        this.settingsData.windowWidth = width;
    }
    
    /**
    * To get the "preferred" main application window height,
    * use this.
    * @return Height in device independent pixels (DIPs).
    */
    public double getWindowHeight() {
        return this.settingsData.windowHeight;
    }
    
    /**
    * To set the "preferred" main application window height,
    * use this.
    * @param height Height in device independent pixels (DIPs).
    */
    public void setWindowHeight(double height) {
        this.settingsData.windowHeight = height;
    }
    
    /**
    * To get the "preferred" main application window "top" position,
    * use this.
    * @return Upper value in device independent pixels (DIPs).
    */
    public double getWindowUpper() {
        return this.settingsData.windowUpper;
    }
    
    /**
    * To set the "preferred" main application window "top" position,
    * use this.
    * @param upper Upper value in device independent pixels (DIPs).
    */
    public void setWindowUpper(double upper) {
        this.settingsData.windowUpper = upper;
    }
    
    /**
    * To get the "preferred" main application window "left" position,
    * use this.
    * @return Left value in device independent pixels (DIPs).
    */
    public double getWindowLeft() {
        return this.settingsData.windowLeft;
    }
    
    /**
    * To set the "preferred" main application window "left" position,
    * use this.
    * @param left Left value in device independent pixels (DIPs).
    */
    public void setWindowLeft(double left) {
        this.settingsData.windowLeft = left;
    }    

    /**
     * To save the current settings to their initially specified file, 
     * call this. To save the settings to another file, pass it as a parameter to
     * the save method.
     */
    public void save() {
        // Always writes to the file chosen in the constructor, even after load or save(String)
        // have used another file.
        save(this.settingsFileName);
    }

    /**
     * To save the current settings to the given file, call this. 
     * @param fileName 
     */
    public void save(String fileName) {
        // Writes to fileName without changing settingsFileName.
        String settingsXml = (new CorestSerializer()).toXml(this.settingsData);
        TextWriter file = new TextWriter(fileName,TextReader.LATIN1);
        file.write(settingsXml);
        file.close();
    }

    /**
     * Loads settings from a custom file. If the file is empty, the default
     * settings are used.
     * @param fileName The name of the settings file to read.
     */
    public void load(String fileName) {
         // Replaces every setting in memory. The file name is not remembered, so save() still
         // writes to the file chosen in the constructor. An empty file yields the defaults.
         LOG.log(Level.INFO, "READING SETTINGS FROM FILE: {0}", fileName);
        TextReader settingsFile = new TextReader(fileName,TextReader.LATIN1); 
        String line, xmlStr = "";
        
        while ((line = settingsFile.readLine()) != null) {
            xmlStr += line;
        }
        LOG.log(Level.INFO, "SETTINGS DATA:\n{0}", xmlStr); 
        if (xmlStr.equals("")) {
            this.settingsData = new SettingsData();
          
        }
        else {
            this.settingsData = (SettingsData)(new CorestSerializer()).toObj(xmlStr); 
        }
    }

    /**
     * To reset the settings to their default values (as well as saving the reset values),
     * use this.
     */
    public void delete() {
        // The file is overwritten with the defaults, not removed.
        this.settingsData = new SettingsData();
        save();
    }
}
