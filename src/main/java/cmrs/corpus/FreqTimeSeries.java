/*
 * Stores FreqTimeItem objects and walks them with a single shared cursor that must be started by
 * beginIterate.
 */
package cmrs.corpus;

import java.util.ArrayList;

public class FreqTimeSeries {
	
	final private ArrayList<FreqTimeItem> freqTimeItems = new ArrayList<>();
	/**
	 * -1 means not started, so hasNext is false until beginIterate.
	 */
	private int inx = -1;
	
	/**
	 * @param item
	 */
	public void add(FreqTimeItem item) {
		freqTimeItems.add(item);
	}
	
	public void beginIterate() {
		this.inx = 0;
	}
	
	public boolean hasNext() {
		if (this.inx > -1 && this.inx < this.freqTimeItems.size()) {
			return true;
		} else {
			return false;
		}
	}
	
	public FreqTimeItem getNext() {
		this.inx++;
		return this.freqTimeItems.get(this.inx - 1);
	}

}
