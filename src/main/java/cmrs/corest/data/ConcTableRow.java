package cmrs.corest.data;

import javafx.beans.property.SimpleStringProperty;

/**
 * The ConcTableRow class represents the data for one row of the concordance
 * in CoREST's Search tool.
 * 
 */
public class ConcTableRow {

    public static final String GLUE_STRING = "    ";
    
    private SimpleStringProperty left;      // Left concordance context.   
    private SimpleStringProperty matchAndRight;    // Matchstring, glue string and right concordance context.
    /**
     * Holds an optional quick-tag character followed by an optional "*" full-tag marker, e.g. "",
     * "*", "q" or "q*". It must not be null, because the tag methods call contains on it.
     */
    private SimpleStringProperty quickTag;  // The character from the annotation file that identifies whether this is a) tagged as a Quick Tag or b) tagged as a Full Tag.

    public ConcTableRow(String leftContext, String match, String rightContext, String quickTag) {
        this.left = new SimpleStringProperty(leftContext);
        // Match and right context are stored as one string joined by GLUE_STRING: "dog" and
        // "barks" give "dog    barks".
        this.matchAndRight = new SimpleStringProperty(match+ConcTableRow.GLUE_STRING+rightContext);
        this.quickTag = new SimpleStringProperty(quickTag);
    }

    public void setLeft(String left) {
        this.left = new SimpleStringProperty(left);
    }

    public String getLeft() {
        return left.get();
    }
    
    public void setMatchAndRight(String toSet) {
        this.matchAndRight = new SimpleStringProperty(toSet);
    }
    
    public String getMatchAndRight() {
        return matchAndRight.get();
    }        
    
    public void setQuickTag(char q) {
        // Replaces the quick-tag character and keeps any "*": "a*" becomes "b*", and "a" becomes
        // "b".
        if (quickTag.get().contains("*"))
            this.quickTag = new SimpleStringProperty(q+"*");
        else
            this.quickTag = new SimpleStringProperty(q+"");
    }
    
    /**
     * Adds a "fully tagged" marker (*) to the Quick Tag string for this entry,
     * if it isn't already there.
     */
    public void addFullTagMark() {
        if (!quickTag.get().contains("*"))
            this.quickTag = new SimpleStringProperty(quickTag.get()+"*");
    }
    
    /**
     * Removes a "fully tagged" marker (*), if it is present.
     */
    public void removeFullTagMark() {
        this.quickTag = new SimpleStringProperty(quickTag.get().replace("*", ""));
    }
    
    /**
     * Removes a quick tag (any other character), leaving only a fully-tagged marker,
     * if it is present. Otherwise adds nothing, leaving the string empty.
     */
    public void removeQuickTagMark() {
        if (quickTag.get().contains("*"))
            this.quickTag = new SimpleStringProperty("*");
        else
            this.quickTag = new SimpleStringProperty("");
    }
    
    public String getQuickTag() {
        return this.quickTag.get();
    }


}
