/*
 * Carries a corpus name, text id, context width and context unit as string arguments, plus one
 * match region kept outside the string map and returned unchanged.
 */
package cmrs.request;

import cmrs.corpus.MatchRegion;

public class ContextReqArg extends ReqArgSet {

    private MatchRegion matchPositions;

    public ContextReqArg(String corpusName, MatchRegion corpusPosition,
                         String ctbId, String width, String unit) {
        super(Attrib.CORP_NAME, corpusName);
        add(Attrib.CONC_TEXTID, ctbId);
        add(Attrib.CONC_CTXWIDTH, width);
        add(Attrib.CONC_CTXUNIT, unit);
        matchPositions = corpusPosition;
    }

    public MatchRegion getMatchPositions() {
        return matchPositions;
    }

}
