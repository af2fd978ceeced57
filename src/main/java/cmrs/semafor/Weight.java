/*
 * Ranks a lemma by its corpus frequency and by how many source rows point to its lemma entry. The
 * overload taking a frequency database first sums the lemma's frequencies, then hands the total to
 * the scoring overload.
 */
package cmrs.semafor;

import cmrs.basics.SimpleJDBCConnection;

public class Weight {

    private static String escape(final String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static int getScore(final String lemma, final int freq, final SimpleJDBCConnection semaforDb) {
        int finalScore = 0, score = 0;

        String id = "";
        // Only the first matching lemma row supplies entryId; with no match, id stays empty and
        // the source query still runs with it.
        semaforDb.get("SELECT * FROM lemma WHERE lemmaform = '" + escape(lemma) + "'");
        if (semaforDb.next()) {
            id = semaforDb.getString("entryId");
        }
        semaforDb.get("SELECT * FROM source WHERE entryId = '" + escape(id) + "'");
        while (semaforDb.next()) {
            ++score;
        }

        // frequency class plus number of sources, doubled if both are present; raw frequency as tie-breaker
        int fClass = (int) Math.round(Math.log(freq));
        
        finalScore = fClass + score;
        if (fClass > 0 && score > 0) {
            finalScore *= 2;
        }
        // Example: freq 20 gives fClass round(ln 20)=3; with 2 sources that is 5, doubled to 10,
        // so the result is 100000020 and freq only breaks ties.
        finalScore = finalScore * 10000000 + freq;

        return finalScore;
    }

    public static int getScore(final String lemma, final SimpleJDBCConnection freqBase, final SimpleJDBCConnection semaforDb) {
        int freq = 0;
        freqBase.get("SELECT sum(freq) FROM freqs WHERE lemma='" + lemma.replace("'", "''") + "'");
        if (freqBase.next()) {
            freq += freqBase.getInt(1);
        }
        return getScore(lemma, freq, semaforDb);
    }
    
}
