package cmrs.corpus;

public class FreqTimeItem {
	
	private int t;	// t stands for Time point
	private int f;	// f stands for frequency
	private int s;	// s stands for subcorpus's size
	
	public FreqTimeItem(int time, int initialCount, int sizeOfSubCorpus) {
		this.t = time;
		this.f = initialCount;
		this.s = sizeOfSubCorpus;
	}

	/**
	 * @param count the count to add to the frequency
	 */
	public void addCount(int count) {
		this.f += count;
	}

	/**
	 * @return the time
	 */
	public int getTimePoint() {
		return t;
	}
	/**
	 * @return the frequency
	 */
	public int getFreq() {
		return f;
	}
	/**
	 * @return the size
	 */
	public int getSize() {
		return s;
	}
}
