package cmrs.corpus;

import cmrs.basics.Chars;

import java.util.logging.Level;
import java.util.logging.Logger;

public class QueryConverter {

    private static final Logger LOG = Logger.getLogger(QueryConverter.class.getName());

    private QueryConverter() {
        // statics only...
    }

    private static String wrapElement(String e, boolean normalize) {
        // wraps a word or other element in CQP brackets...
        switch (e.charAt(0)) {
            case '#':
                // Replaces every '#', not only the leading one.
                e = e.replace("#", "[] ");
                break;
            case '%':
                // match the lemma, or any ortho starting with the element...
                e = e.replace("%", "");
                // "%gå" becomes [lemma="gå" | ortho="gå.*"], the ortho being a prefix match.
                e = "[lemma=\"" + e + "\" | ortho=\"" + e + ".*\"] ";
                break;
            case '@':
                // match the lemma...
                e = e.replace("@", "");
                e = "[lemma=\"" + e + "\"] ";
                break;
            case '!':
                // match the ortho...
                e = e.replace("!", "");
                e = "[ortho=\"" + e + "\"] ";
                break;
            default:
                // convert to lower case, then enclose it...
                if(normalize) {
                    e = Chars.normalizeWord(e);
                }
                // Lower-casing happens after normalizing, so the word attribute is always queried
                // in lower case.
                e = e.toLowerCase();
                e = "[word=\"" + e + "\"] ";
        }

        return e;
    }

    /**
     * Strips the marker characters anywhere in the query, then returns the text before the first
     * space.
     */
    public static String getFirstWord(String simpleQuery) {
        // remove the special characters... #*!%...
        simpleQuery = simpleQuery.replaceAll("[#!@%+?\\.\\*]", ""); // ex: #oppstå\\. --> oppstå
        // split the query into elements, delimited by whitespace...
        String[] qElements = simpleQuery.split(" ");
        // return the first one, the 0th...
        return qElements[0];
    }

    public static String toCqp(String query, boolean normalize) {
        query = query.trim();
        // merge multiple spaces into one...
        query = query.replaceAll("  +", " ");

        LOG.log(Level.INFO, "QUERY TO CONSIDER: {0}", new Object[] { query });

        String[] qElements;
        // check for a simple query - if yes convert it to a CQP query, else forget it...
        if (! query.contains("\"") && ! query.isEmpty()) {
            LOG.info("SIMPLE QUERY DETECTED ");
            // Plain words may have up to three tokens between them: "a b" becomes [word="a"]
            // []{0,3} [word="b"].
            if (query.charAt(0) != '$' && ! query.contains("#")) {
                // After the trim and space merge, this splits on single spaces, so no element is
                // empty.
                qElements = query.split(" +?");
                // wrap the elements in a CQP expression (including using the lemma database)...
                query = "";
                for (int i = 0; i < qElements.length; i++) {
                    if (i == qElements.length - 1) {
                        // last word
                        query += wrapElement(qElements[i], normalize);
                    } else {
                        // not last word
                        query += wrapElement(qElements[i], normalize) + "[]{0,3} ";
                    }
                }
            } else {
                // remove the '$' if it precedes...
                query = query.replace("$", "");

                // Elements starting with '[' or '{' are passed through unwrapped...
                qElements = query.split(" +?");
                // In this mode words are adjacent, with no gap tokens between them.
                query = "";
                for (String qElement : qElements) {
                    if (qElement.startsWith("[") || qElement.startsWith("{")) {
                        query += qElement + " ";
                    } else {
                        query += wrapElement(qElement, normalize);
                    }
                }
            }
        }

        // Only a query made entirely of quote marks is cleared.
        if (query.matches("\"+")) { // if just a (sequence of) quote marks...
            query = ""; // clear it, otherwise you might get a query of ""
        }

        LOG.log(Level.INFO, "CQP VERSION: {0}", new Object[] { query });

        return query;
    }

}
