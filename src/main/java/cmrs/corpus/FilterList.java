/*
 * Keeps an ordered list of named, captioned filters, each a StringList, addressed by position.
 */
package cmrs.corpus;

import java.util.ArrayList;

public class FilterList {

    private final ArrayList<StringList> filters;

    public FilterList() {
        this.filters = new ArrayList<StringList>();
    }

    /**
     * New filters go to the end, so a filter's index is its insertion order.
     */
    public void addElement(String name, String caption) {
        this.filters.add(new StringList(name, caption));
    }

    public StringList getElement(int i) {
        return this.filters.get(i);
    }

    /**
     * Adds an item to the filter at index i, which must already exist or get throws
     * IndexOutOfBoundsException.
     */
    public void addDefaultItem(int i, String defaultItem) {
        this.filters.get(i).addItem(defaultItem);

    }

    public boolean isEmpty() {
        if (this.filters == null || this.filters.isEmpty() == true) {
            return true;
        } else {
            return false;
        }
    }

    public int size() {
        return this.filters.size();
    }

    public String getName(int i) {
        return this.filters.get(i).getName();
    }

    public String getCaption(int i) {
        return this.filters.get(i).getCaption();
    }

}
