/*
 * Cleans one CQP concordance line and splits it into tokens whose attributes are slash-separated,
 * for tabular display.
 */
package cmrs.corpus;

public class AttribTokens {

    private KDKTokenList tokens;

    public AttribTokens(String cqpConcLine) {
        // An empty line leaves tokens null.
        if (cqpConcLine.equals("")) {
            tokens = null;
        } else {
            // Removes position prefixes of digits followed by a colon and two spaces, strips angle
            // brackets and unescapes ampersands.
            cqpConcLine = cqpConcLine.replaceAll(" *?[0-9]+?:  ", "");
            cqpConcLine = cqpConcLine.replaceAll("<", "");
            cqpConcLine = cqpConcLine.replaceAll(">", "");
            cqpConcLine = cqpConcLine.replaceAll("&amp;", "&");
            // A slash plus ten digits ends a token, so the space after it becomes the "¬" token
            // delimiter.
            cqpConcLine = cqpConcLine.replaceAll("(/[0-9]{10}) ", "$1\u00ac");
            this.tokens = new KDKTokenList(cqpConcLine, "\u00ac", "/");
        }
    }

    public String[][] getTokenTable() {
        return tokens.getTableData();
    }
    
    public String[][] getFullTokenTable() {
        return tokens.getAllTableData();
    }

}
