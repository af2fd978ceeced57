/*
 * Stores request arguments as strings keyed by the Attrib enum, one value per key, and answers
 * lookups with fallback values when a key is unset. Subclasses seed the corpus name through the
 * two-argument constructor and then add further attributes.
 */
package cmrs.request;

import java.util.HashMap;
import java.util.Map;

public class ReqArgSet {
    /**
     * Fixed argument values; get returns UNDEFINED for unset attributes without their own default,
     * and CTXUNIT_WORD is the default context unit.
     */
    public static final String
            UNDEFINED = "=undefined=",
            SORT_NONE = "none",
            SORT_LEFT = "left",
            SORT_RIGHT = "right",
            SORT_MATCH = "match",
            INCLUDEFREQ_YES = "yes",
            INCLUDEFREQ_NO = "no",
            CTXUNIT_WORD = "words",
            CTXUNIT_TEXT = "text",
            CTXUNIT_SENT = "s",
            METADATAFMT_DEFAULT = "default",
            METADATAFMT_SHORT = "short",
            METADATAFMT_LONG = "long",
            LISTTYPE_FRQ_R = "frequency right",
            LISTTYPE_FRQ_L = "frequency left",
            LISTTYPE_SALIENCE_R = "salience right",
            LISTTYPE_SALIENCE_L = "salience left";

    public enum Attrib {
        CORP_NAME, CORP_QUERY, CORP_OLDVERSION, CORP_NEWVERSION, CORP_POSITION,
        CONC_SORT, CONC_INCLUDEFREQ, CONC_MAXLINES, CONC_TEXTID,
        CONC_CTXWIDTH, CONC_CTXUNIT, CONC_METADATAFMT, CONC_METADB, SEMA_QUERY, SEMA_EDITOR,
        SEMA_ID, SEMA_LEMMA, SEMA_WEIGHT, WORD_LISTNAME, WORD_SUBLISTNAME, WORD_LISTTYPE
    }

    private Map<Attrib, String> basicArgumentList = new HashMap<>();

    public ReqArgSet() {
    }

    public ReqArgSet(Attrib attrib, String value) {
        this();
        basicArgumentList.put(attrib, value);
    }

    /**
     * A second add for the same attribute replaces the earlier value.
     */
    public void add(Attrib attrib, String value) {
        basicArgumentList.put(attrib, value);
    }

    /**
     * A stored non-null value wins; when the map yields null, CONC_CTXWIDTH falls back to "20",
     * CONC_CTXUNIT to "words", and every other attribute to UNDEFINED, so get never returns null.
     */
    public String get(Attrib attrib) {
        String value = basicArgumentList.get(attrib);
        if (value == null) {
            switch (attrib) {
                case CONC_CTXWIDTH:
                    value = "20";
                    break;
                case CONC_CTXUNIT:
                    value = CTXUNIT_WORD;
                    break;
                default:
                    value = UNDEFINED;
                    break;
            }
        }
        return value;
    }

}
