/*
 * Keeps corpus descriptors in insertion order and looks them up by index or by corpus name.
 * toString joins the names one per line, and toStringArray splits that text back into an array of
 * names.
 */
package cmrs.corpus;

import java.util.ArrayList;

public class Corpora {

    private ArrayList<CorpusDescriptor> list = null;

    public Corpora() {
        this.list = new ArrayList<CorpusDescriptor>();
    }

    public boolean isEmpty() {
        if (this.list == null || this.list.isEmpty() == true) {
            return true;
        } else {
            return false;
        }
    }

    public int size() {
        return this.list.size();
    }

    public CorpusDescriptor getItem(int i) {
        return this.list.get(i);
    }

    public CorpusDescriptor getItem(String corpusName) {
        CorpusDescriptor foundItem = null;

        // A linear scan stops at the first name that matches, so with duplicate names the earliest
        // wins; if no name matches, the result is null.
        for (int i = 0; i < this.list.size() && foundItem == null; i++) {
            if (this.list.get(i).getCorpusName().equals(corpusName)) {
                foundItem = this.list.get(i);
            }
        }

        return foundItem;
    }

    public void setItem(int i, CorpusDescriptor info) {
        this.list.set(i, info);
    }

    public void addItem(CorpusDescriptor item) {
        this.list.add(item);
    }

    public String toString() {
        String returnString = "";
        for (CorpusDescriptor item: this.list) {
            returnString += item.getCorpusName() + "\n";
        }
        return returnString;
    }

    public String[] toStringArray() {
        // Without this check, splitting the empty string would give a one-element array holding
        // "".
        return this.list.isEmpty() ? new String[0] : this.toString().split("\n");
    }
}
