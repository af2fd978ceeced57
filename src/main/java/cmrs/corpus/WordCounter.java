/*
 * Tallies string occurrences in a public HashMap, and a word not yet present starts at the first
 * amount given.
 */
package cmrs.corpus;

import java.util.HashMap;

public class WordCounter {
	
	public HashMap<String, Integer> map = new HashMap<String, Integer>();
	
	public void count(String word) {
		final Integer num = map.get(word);
        if (num != null) {
            map.put(word, num+1);
        } else {
            map.put(word, 1);
        }
	}

	/**
	 * Works like count but adds countToAdd, which may be zero or negative.
	 */
	public void addCount(String word, int countToAdd) {
		final Integer num = map.get(word);
        if (num != null) {
            map.put(word, num+countToAdd);
        } else {
            map.put(word, countToAdd);
        }
	}
	
}
