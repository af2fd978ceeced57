/*
 * Bundles a corpus name with a list of match regions and renders those regions as text: a count
 * line, then one tab-separated start/stop line per region.
 */
package cmrs.request;

import cmrs.corpus.MatchRegion;

import java.util.ArrayList;

public class ConcPageReqArg extends ReqArgSet {

    private ArrayList<MatchRegion> matchPositions;

    public ConcPageReqArg(String corpusName, ArrayList<MatchRegion> corpusPositions) {
        super(Attrib.CORP_NAME, corpusName);
        matchPositions = corpusPositions;
    }

    public String getMatchDump() {
        // The count comes first, so for regions (5,9) and (12,14) the dump is "2\n5\t9\n12\t14".
        String result = String.valueOf(matchPositions.size());
        for (int i = 0; i < matchPositions.size(); ++i) {
            result += "\n" + matchPositions.get(i).getStartPos() + "\t" + matchPositions.get(i).getStopPos();
        }

        return result;
    }
}
