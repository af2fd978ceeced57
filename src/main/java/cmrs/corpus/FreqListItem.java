package cmrs.corpus;

/**
 * One row of a frequency table: the match text, a possibly scaled frequency, the source region and
 * the corpus name. Natural order is by descending score.
 */
public class FreqListItem implements Comparable<FreqListItem> {
	/**
	 * frequency table of a CQP result
	 */

    // freqTable here is a internal-ready formatted string of freqTableOnCQP
    float frq;
    String match;
    String corpus;
    MatchRegion ptr;

    // constructor for freqTable
    public FreqListItem(String line, float frqMult, String corpus) {
        // Double spaces also act as field separators. A line must give count, match and region,
        // e.g. "4\tdog\t[#12-#15]".
        line = line.replace("  ", "\t");
        String[] ft = line.split("\t");
        // cutting the redundant values
        ft[2] = ft[2].replaceAll("[\\[\\]#]", "");
        // moving values
        this.match = ft[1];
        // managing the pattern which does not have "-"
        if (!ft[2].contains("-")) {
            // A single position such as "12" becomes "12-12", so start and end are equal.
            ft[2] += "-" + ft[2];
        }
        // finalizing frequency values
        this.frq = Integer.parseInt(ft[0]);	// tempFreq
        if (frqMult != 1) {
            // Scaled counts are truncated, so 3 × 2.5 = 7.5 is stored as 7.
            this.frq = (int) (this.frq * frqMult);
        }
        // shaping ft elements
        ft[2] = ft[2].replace("-", "\t");
        // setting MatchRegion Pointer
        this.ptr = new MatchRegion(ft[2]);
        // set name of corpus
        this.corpus = corpus;

    }

    public FreqListItem(String line) {
        this(line, 1, "");
    }

    /**
     * @param word the matched word
     * @param freq
     */
    public FreqListItem(String word, String freq, String corpus) {
        this.ptr = new MatchRegion(0L, 0L);
        this.frq = Integer.parseInt(freq);
        this.match = word;
        this.corpus = corpus;
    }
    
    /**
     * @return the value of freq
     */
    public int getFreq() {
        // Rounds the float score to the nearest int.
        return Math.round(this.frq);
    }

    public float getScore() {
        return this.frq;
    }

    public void setScore(float score) {
        this.frq = score;
    }

    public String getMatch() {
        return this.match;
    }

    public MatchRegion getPointer() {
        return this.ptr;
    }

    @Override
    public int compareTo(FreqListItem item) {
        // Higher scores sort first.
        if (item.getScore() > this.frq) {
            return 1;
        } else if (item.getScore() < this.frq) {
            return -1;
        } else {
            return 0;
        }
    }
}
