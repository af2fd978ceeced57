package cmrs.corpus;

import java.util.Arrays;
import java.util.Map;

/**
 * A frequency table of match strings and their counts, with a cursor for sequential reading where
 * -1 means nothing is left.
 */
public class FreqList {

    public FreqListItem[] freqList;
    private int nextItemNumber = -1; // this pointer is for iteration
    private int baseFreq = 0;
    private int freqSum = 0;	// calculated later

    /*
     * セットするだけで後でfreqListから直接読むこともできる
     */
    public void setFreq(String cqpWordTable, int bFreq, int concSize) {
        // Resetting the cached sum makes getSumOfFreqs recompute it for the new table.
        freqSum = 0;
        // An empty table leaves the previous freqList and baseFreq in place and only ends
        // iteration.
        if (!cqpWordTable.equals("")) {
            // setting baseFreq
            this.baseFreq = bFreq;
            // setting the value of frequency multiplier
            float frqMult = (float) bFreq / concSize;
            // setting freqTables (including the value of multiplier
            String[] temp = cqpWordTable.split("\n");
            freqList = new FreqListItem[temp.length];
            for (int i = 0; i < temp.length; i++) {
                // Counts are scaled from the concordance sample to the base frequency. For
                // example, bFreq 5000 and concSize 2000 give 2.5, so a count of 4 becomes 10. A
                // concSize of 0 makes the float division give Infinity or NaN instead of throwing.
                freqList[i] = new FreqListItem(temp[i], frqMult, "");
            }
            // initializing nextItemNumber in order to make hasNext() run smoothly
            nextItemNumber = 0;
        } else {
            nextItemNumber = -1;
        }
    }
    
    /**
     * Works like the three-argument form, but each item also records the given corpus name.
     */
    public void setFreq(String cqpWordTable, int bFreq, int concSize, String corpus) {
        freqSum = 0;
        if (!cqpWordTable.equals("")) {
            // setting baseFreq
            this.baseFreq = bFreq;
            // setting the value of frequency multiplier
            float frqMult = (float) bFreq / concSize;
            // setting freqTables (including the value of multiplier
            String[] temp = cqpWordTable.split("\n");
            freqList = new FreqListItem[temp.length];
            for (int i = 0; i < temp.length; i++) {
                freqList[i] = new FreqListItem(temp[i], frqMult, corpus);
            }
            // initializing nextItemNumber in order to make hasNext() run smoothly
            nextItemNumber = 0;
        } else {
            nextItemNumber = -1;
        }
    }

    /**
     * @param cqpWordTable
     */
    public void setFreq(String cqpWordTable) {
        this.setFreq(cqpWordTable, 1, 1);
    }

    /**
     * freqListのフォーマットでwordtableを読み込む(sort -rは自分でやって下さい)	I assume the base freq
     * this case is 1
     *
     * @param wordTable [ortho]\t[freq]\n[ortho]\t[freq]\n...
     */
    public void setNonCqpFreq(String wordTable) {
        freqSum = 0;
        if (!wordTable.equals("")) {
            // setting baseFreq
            this.baseFreq = 1;
            // setting freqTables
            String table[] = wordTable.split("\n");
            freqList = new FreqListItem[table.length];
            for (int i = 0; i < table.length; i++) {
                String items[] = table[i].split("\t");
                // Each line must hold a word and a count separated by a tab. A line without a tab
                // throws ArrayIndexOutOfBoundsException.
                freqList[i] = new FreqListItem(items[0], items[1], "");
            }
            nextItemNumber = 0;
        } else {
            nextItemNumber = -1;
        }
    }

    /**
     * subroutine of multi-token queries
     *
     */
    public void convertMultiWordToSingleWord() {
        WordCounter wordCounter = new WordCounter();

        // count single word
        for (FreqListItem freqListItem : this.freqList) {
            // Each word of a multi-word match receives that match's full count. For example, "big
            // dog" with 3 adds 3 to both "big" and "dog".
            for (String singleWord : freqListItem.getMatch().split(" ")) {
                wordCounter.addCount(singleWord, freqListItem.getFreq());
            }
        }
        // generate freqList

        String tempTable = "";
        for (Map.Entry<String, Integer> entry : wordCounter.map.entrySet()) {
            // Rebuilds each line in CQP table layout (count, word, region) so that setFreq can
            // parse it. The region [#0-#0] becomes 0 to 0.
            tempTable += entry.getValue() + "\t" + entry.getKey() + "\t[#0-#0]\n";
        }

        // A base and concSize of 1 keep counts unscaled. Item order follows the HashMap, which is
        // unspecified.
        this.setFreq(tempTable);
    }

    /**
     * to use getNextItem(), it has to be checked whether next item exists
     *
     * @return TRUE if there is any next item
     */
    public boolean hasNextItem() {
        if (nextItemNumber > -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * to use it, confirming if there is any more next item is necessary
     *
     */
    public FreqListItem getNextItem() {
        FreqListItem output = null;

        if (nextItemNumber > -1) {
            output = freqList[nextItemNumber];

            nextItemNumber++;
            int maxPtr = freqList.length - 1;
            // After the last item is returned, the cursor becomes -1.
            if (nextItemNumber > maxPtr) {
                nextItemNumber = -1;
            }
        }
        return output;
    }

    /**
     * return the number of items
     *
     */
    public int size() {
        return freqList.length;
    }

    public FreqListItem getItem(int i) {
        return freqList[i];
    }

    public void setItem(int i, FreqListItem fItem) {
        freqList[i] = fItem;
    }

    /**
     * @return the baseFreq
     */
    public int getBaseFreq() {
        return baseFreq;
    }

    /**
     * @return the sum of all frequencies
     */
    public int getSumOfFreqs() {
        // A sum below 1 counts as not yet computed, so a table whose counts add to 0 is summed
        // again on every call.
        if (freqSum < 1) {
            freqSum = 0;
            for (int i = 0; i < freqList.length; i++) {
                freqSum += freqList[i].getFreq();
            }
        }
        return freqSum;
    }

    public void sortByScore() {
        // Sorts by descending score, following FreqListItem.compareTo.
        Arrays.sort(freqList);
    }

    public void deleteBelow(int threshold) {
        for (int i = 0; i < freqList.length; i++) {
            if (freqList[i].getFreq() < threshold) {
                break;
            }
        }
    }
}
