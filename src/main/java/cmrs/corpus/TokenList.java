package cmrs.corpus;

public class TokenList {

	// this object can accept big token lists at a time, e.g. a CQP NamedQuery
	// dump turns into a TokenList...

	public TokenListItem[] tokenList;

	private int nextItemNumber = -1;

	private int baseFreq = 0;

	public void setFreq(String cqpMatchDump, int bFreq, int concSize) {
		// sets the Frq array, assuming that the Frq subcorpus was
		// freqMult times the size...
		baseFreq = bFreq;
		float frqMult = (float) bFreq / concSize;
		String[] temp = cqpMatchDump.split("\n");
		tokenList = new TokenListItem[temp.length];
		for (int i = 0; i < temp.length; i++) {
			tokenList[i] = new TokenListItem(temp[i], frqMult);
		}
		nextItemNumber = 0;
	}
	
	public void setFreq(String cqpMatchDump) {
		setFreq(cqpMatchDump, 1, 1);
	}

	public boolean hasNextItem() {
		// checks to see if the next() item is non-null, and returns
		// true if it is, false otherwise...
		if (nextItemNumber > -1) {
			return true;
		}
		return false;
	}

	public TokenListItem getNextItem() {
		// increments the internal pointer by 1 each time the item is returned...
		TokenListItem output = null;
		if (nextItemNumber > -1) {
			output = tokenList[nextItemNumber];
			nextItemNumber++;
			if (nextItemNumber >= tokenList.length) {
				nextItemNumber = -1;
			}
		}
		return output;
	}

	public TokenListItem getItem(int i) {
		return tokenList[i];
	}

	public int getBaseFreq() {
		return baseFreq;
	}

}
