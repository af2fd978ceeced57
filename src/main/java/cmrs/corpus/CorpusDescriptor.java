/*
 * Holds settings for one corpus: size, version, part-of-speech tag position, flags and
 * per-audience permissions. Permission setters take a string of one-letter audience codes, and
 * each matching getter reports whether a given code character occurs in it. Search-list entries
 * are stored in insertion order and filtered by audience the same way, and getInfo dumps most
 * settings as text.
 */
package cmrs.corpus;

import java.util.ArrayList;

public class CorpusDescriptor {

    public static final int SIZE_THRESHOLD = 100000000;
    // general purpose
    public static final String ED_RESEARCH = "R";
    public static final String ED_OMO = "O";
    public static final String ED_STANDARD = "S";
    public static final String ED_DSL = "D";

    /**
     * One search-list menu entry: its label, list id and the audience codes it is offered to.
     */
    public static class SearchListDescriptor {

        String menuName;
        String listId;
        String forWhom;
    }
    private String corpusName = "";
    private boolean hasSubcorpus = false;
    private int sizeInTokens = 0;
    private String isActive = "";
    private String mayShowCards = "";
    private String mayShowFullText = "";
    private String mayShowCitBtn = "";
    /**
     * Starts true, unlike the other flags.
     */
    private boolean hasSimpleOrtho = true;
    private String version = "";
    private int posTagPosition = 0;
    private final ArrayList<SearchListDescriptor> searchLists;

    public CorpusDescriptor(String name) {
        this.corpusName = name;
        searchLists = new ArrayList<SearchListDescriptor>();
    }

    /**
     * Produces tab-separated name/value lines; the ortho flag is labelled hasNormalizedOrtho, and
     * corpusName and hasSubcorpus are not included.
     */
    public String getInfo() {
        String result
                = "isActive\t" + this.isActive + "\n"
                + "mayShowCards\t" + this.mayShowCards + "\n"
                + "version\t" + this.version + "\n"
                + "sizeInTokens\t" + this.sizeInTokens + "\n"
                + "mayShowFullText\t" + this.mayShowFullText + "\n"
                + "mayShowCitBtn\t" + this.mayShowCitBtn + "\n"
                + "hasNormalizedOrtho\t" + this.hasSimpleOrtho + "\n"
                + "posTagPosition\t" + this.posTagPosition;
        return result;
    }

    public String getCorpusName() {
        return this.corpusName;
    }

    public void setSizeInTokens(int size) {
        this.sizeInTokens = size;
    }

    public int getSizeInTokens() {
        return this.sizeInTokens;
    }

    public void setHasSubcorpus(boolean hasSubcorpus) {
        this.hasSubcorpus = hasSubcorpus;
    }

    public boolean getHasSubcorpus() {
        return hasSubcorpus;
    }

    public void setHasCardView(String who) {
        mayShowCards = who;
    }

    /**
     * Membership test on the code string: with "RS" stored, 'S' gives true and 'O' false; an empty
     * string gives false for every code.
     */
    public boolean getHasCardView(char who) {
        return mayShowCards.contains("" + who);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return this.version;
    }

    public void setIsActive(String who) {
        isActive = who;
    }

    public boolean getIsActive(char who) {
        return isActive.contains("" + who);
    }

    public void setMayShowFullText(String who) {
        mayShowFullText = who;
    }

    public boolean getMayShowFullText(char who) {
        return mayShowFullText.contains("" + who);
    }

    public void setMayShowCitBtn(String who) {
        mayShowCitBtn = who;
    }

    public boolean getMayShowCitBtn(char who) {
        return mayShowCitBtn.contains("" + who);
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException on unboxing.
     */
    public void setHasSimpleOrtho(Boolean val) {
        hasSimpleOrtho = val;
    }

    public boolean getHasSimpleOrtho() {
        return hasSimpleOrtho;
    }

    public void setPosTagPosition(int position) {
        this.posTagPosition = position;
    }

    public int getPosTagPosition() {
        return this.posTagPosition;
    }

    /**
     * Entries are appended without a duplicate check, so the same name can appear twice in
     * results.
     */
    public void addSearchListFunction(String name, String id, String who) {
        SearchListDescriptor function = new SearchListDescriptor();
        function.menuName = name;
        function.listId = id;
        function.forWhom = who;
        searchLists.add(function);
    }

    /**
     * Returns menu names, in insertion order, of entries whose audience string contains the given
     * code.
     */
    public ArrayList<String> getSearchListFunctions(char who) {
        ArrayList<String> listToReturn = new ArrayList<String>();

        for (SearchListDescriptor searchListFunction
                : searchLists) {
            if (searchListFunction.forWhom.contains("" + who)) {
                listToReturn.add(searchListFunction.menuName);
            }

        }

        return listToReturn;
    }
}
