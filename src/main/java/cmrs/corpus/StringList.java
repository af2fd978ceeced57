package cmrs.corpus;

import java.util.ArrayList;

/**
 * An ordered list of strings with a name and a caption, e.g. the values
 * of one filter attribute (the caption is the label of its field) or the
 * names of the sub-lists of a search list.
 * The field names are the XML format exchanged with the server.
 */
public class StringList {

    private final String name;
    private final String caption;
    private final ArrayList<String> items;

    public StringList(String name, String caption) {
        this.name = name;
        this.caption = caption;
        this.items = new ArrayList<String>();
    }

    public void addItem(String item) {
        this.items.add(item);
    }

    public String getName() {
        return this.name;
    }

    public String getCaption() {
        return this.caption;
    }

    public int size() {
        return this.items.size();
    }

    public String getItem(int i) {
        return this.items.get(i);
    }
}
