/*
 * Holds a corpus name and the old and new version names as string arguments, with a list of corpus
 * positions kept beside them and returned as stored.
 */
package cmrs.request;

import java.util.ArrayList;

public class PosMapReqArg extends ReqArgSet {

    private ArrayList<Long> positions;

    public PosMapReqArg(String corpusName, String fromVersion, String toVersion,
                        ArrayList<Long> corpusPositions) {
        super(Attrib.CORP_NAME, corpusName);
        add(Attrib.CORP_OLDVERSION, fromVersion);
        add(Attrib.CORP_NEWVERSION, toVersion);
        positions = corpusPositions;
    }

    public ArrayList<Long> getPositions() {
        return positions;
    }
}
