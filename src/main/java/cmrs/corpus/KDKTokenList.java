/*
 * Parses delimited text into KDKToken objects and exposes them as string tables or as readable
 * running text. Text is split into tokens, each token into its attribute fields, and the table
 * methods copy chosen fields row by row in token order.
 */
package cmrs.corpus;

import java.util.ArrayList;

public class KDKTokenList {

    private ArrayList<KDKToken> tokenList = null;

    private void assignData(String[] dataArray, String attribDelimiter) {
        this.tokenList = new ArrayList<KDKToken>(dataArray.length);
        for (int i = 0; i < dataArray.length; i++) {
            this.tokenList.add(new KDKToken(dataArray[i], attribDelimiter));
        }
    }

    /**
     * One token per line with tab-separated attributes; trim removes leading and trailing
     * whitespace so blank edge lines add no empty tokens.
     */
    public KDKTokenList(String data) {
        String[] tList = data.trim().split("\n");
        this.assignData(tList, "\t");
    }

    /**
     * Both delimiters are regular expressions passed to split.
     */
    public KDKTokenList(String data, String tokenDelimiter, String attribDelimiter) {
        String[] tList = data.split(tokenDelimiter);
        this.assignData(tList, attribDelimiter);
    }

    public String[][] getTableData() {
        // Rows follow token order; the three columns are ortho, lemma and epos.
        String[][] result = new String[this.tokenList.size()][3];

        for (int i = 0; i < this.tokenList.size(); i++) {
            KDKToken t = this.tokenList.get(i);
            result[i][0] = t.getOrtho();        // Word Column
            result[i][1] = t.getLemma();        // Lemma Column
            result[i][2] = t.getEpos();         // Pos Column
        }

        return result;
    }
    
    public String[][] getAllTableData() {
        // Copies all six attributes in the same order KDKToken reads them.
        String[][] result = new String[this.tokenList.size()][6];

        for (int i = 0; i < this.tokenList.size(); i++) {
            KDKToken t = this.tokenList.get(i);
            result[i][0] = t.getWord();
            result[i][1] = t.getOrtho();
            result[i][2] = t.getBound();
            result[i][3] = t.getLemma();        // Lemma Column
            result[i][4] = t.getPos();
            result[i][5] = t.getEpos();         // Pos Column
        }

        return result;
    }
    
    public int size() {
        return this.tokenList.size();
    }

    public String getReadable() {
        String result = "";
        for (int i = 0; i < tokenList.size(); i++) {
            result += tokenList.get(i).getOrtho();
            // Bound holds the separator after each token: '_' becomes a space and '$' a pilcrow,
            // so ortho "Hi" with bound "_" appends "Hi ".
            result += tokenList.get(i).getBound().replace('_', ' ').replace('$', '\u00b6');
        }

        return result;
    }
}
