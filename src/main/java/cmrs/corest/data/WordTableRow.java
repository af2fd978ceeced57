package cmrs.corest.data;

import cmrs.corpus.MatchRegion;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * The WordTableRow class represents the data for one row of the word list
 * in CoREST.
 * 
 */
public class WordTableRow {
    
    private final SimpleStringProperty word;      
    private final SimpleIntegerProperty freq;   
    private final MatchRegion ptr; // Pointer to the matches for that word, start-end

    public WordTableRow(String word, int freq, MatchRegion ptr) {
        this.word = new SimpleStringProperty(word);
        this.freq = new SimpleIntegerProperty(freq);
        this.ptr = ptr;
    }
	
    public WordTableRow(String word, int freq) {
        this.word = new SimpleStringProperty(word);
        this.freq = new SimpleIntegerProperty(freq);
        this.ptr = new MatchRegion(-1L, -1L);
    }

    public String getWord() {
        return word.get();
    }

    public Integer getFreq() {
        return freq.get();
    }
    
    public MatchRegion getPointer() {
        return ptr;
    }


}
