/*
 * Immutable holder for one word's data. The source map, lemma id and frequency are kept as Strings
 * and the source count as an int. CorestSerializer maps the XML element wordInfo to this class.
 */
package cmrs.semafor;

public class WordInfo {
    
    private final String srcMap;
    private final String lemId;
    private final String freq;
    private final int srcCount;
    
    public WordInfo(final int srcCount, final String srcMap, final String lemId, final String freq) {
        this.srcMap = srcMap;
        this.lemId = lemId;
        this.freq = freq;
        this.srcCount = srcCount;
    }
    
    public String getSources() {
        return srcMap;
    }
    
    public String getLemmaId(){
        return lemId;
    }
    
    public String getFreq() {
        return freq;
    }
    
    public int getSrcCount() {
        return srcCount;
    }
}
