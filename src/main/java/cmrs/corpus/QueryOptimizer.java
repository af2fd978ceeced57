package cmrs.corpus;

import java.util.logging.Logger;

public class QueryOptimizer {

	private static final Logger LOG = Logger.getLogger(QueryOptimizer.class.getName());
	// don't use constructor - only works statics!
	private QueryOptimizer() {
	}

	private static final String hfWords = " i og en så den det eller på ";

	private static boolean isHiFreq(String token) {
		boolean hasOr = token.contains("|");
		boolean isHfWord = hfWords.contains(" " + token.toLowerCase() + " ");
		// test for pointless wildcards...
		boolean isWildCard = token.matches("[\\.\\*\\+\\?\\(\\)]+");
		if (hasOr || isHfWord || isWildCard) {
			return true;
		}
		return false;
	}

	public static String optimize(String query) {
		String[] qArray = query.split("\"");
		// qArray[1] gives a word, [3] the second word etc...

		// try to prevent over-loading in CQP by preventing 'or' searches (|)
		boolean foundOr = false;
		for (int i = 0; i < qArray.length && !foundOr; i += 2) {
			foundOr = qArray[i].contains("|");
		}
		if (foundOr) { // and prevent silly items like "and|"
			// "+|" etc
			return "REJECTED: 'OR'";
		}

		boolean hiFreq = true;
		int i = -1;
		for (; i + 2 < qArray.length && hiFreq;) {
			i += 2;
			hiFreq = isHiFreq(qArray[i]);
		}
		// now we filter out anything with only hi frequency items in the
		// query...
		if (hiFreq) {
			// the query contained only hi-freq words
			return "REJECTED: HI";
		}
		return qArray[i];
	}
}
