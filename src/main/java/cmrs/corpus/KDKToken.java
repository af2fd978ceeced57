/*
 * Builds one token from a delimited string holding six attributes in fixed order: word, ortho,
 * bound, lemma, pos, epos.
 */
package cmrs.corpus;

public class KDKToken {

    private String word;
    private String ortho;
    private String bound;
    private String lemma;
    private String pos;
    private String epos;

    /**
     * Fewer than six values leaves every field empty, including those assigned before the
     * exception; extra values are ignored.
     */
    private void assignValues(String[] valArray) {
        try {
            word = valArray[0];
            ortho = valArray[1];
            bound = valArray[2];
            lemma = valArray[3];
            pos = valArray[4];
            epos = valArray[5];
        } catch (ArrayIndexOutOfBoundsException e) {
            word = "";
            ortho = "";
            bound = "";
            lemma = "";
            pos = "";
            epos = "";
        }
    }

    public KDKToken(String tokenAsString, String delimiter) {
        // The delimiter is a regular expression, and split drops trailing empty strings, so
        // "a/b/c/d/e/" yields five elements and a blank token.
        String[] elements = tokenAsString.split(delimiter);
        this.assignValues(elements);
    }

    /**
     * @return the word
     */
    public String getWord() {
        return word;
    }

    /**
     * @return the ortho
     */
    public String getOrtho() {
        return ortho;
    }

    /**
     * @return the bound
     */
    public String getBound() {
        return bound;
    }

    /**
     * @return the lemma
     */
    public String getLemma() {
        return lemma;
    }

    /**
     * @return the pos
     */
    public String getPos() {
        return pos;
    }

    /**
     * @return the Epos
     */
    public String getEpos() {
        return epos;
    }

}
