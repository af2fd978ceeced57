package cmrs.corpus;

public class TokenListItem {

	int frq;

	String match;

	MatchRegion ptr;

	public TokenListItem(String inputLine, float freqMult) {
		// NB: we convert CQP Frequency list format, from a single inputLine, to
		// a valid simplified list...
		// the inputLine looks like this: FREQ [TAB] TOKEN(s) [TAB] HITS...
		// We need to adjust the freq if it comes from a multiplied freq list...
		inputLine = inputLine.replace("  ", "\t"); // corr for missed ortho-only
		// bug
		String[] line = inputLine.split("\t");
		// match is also in the [] at the moment...
		String matchRegionString = line[2];
		// now strip the brackets...
		matchRegionString = matchRegionString.replaceAll("[\\[\\]#]", "");

		// Ensure a [start-stop] pair...
		this.match = line[1];
		if (!matchRegionString.contains("-")) {
			matchRegionString += "-" + matchRegionString;
		}

		this.frq = Integer.parseInt(line[0]);
		if (freqMult != 1) {
			this.frq = (int)(this.frq * freqMult);
		}
		matchRegionString = matchRegionString.replace("-", "\t");
		this.ptr = new MatchRegion(matchRegionString);
	}

	public TokenListItem(String inputLine) {
		this(inputLine, 1);
	}
	
	public int getFreq() {
		return frq;
	}

	public String getMatch() {
		return match;
	}

}
