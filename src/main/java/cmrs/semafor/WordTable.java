/*
 * Collects WordTableRow objects in insertion order and turns them into JavaFX observable rows for
 * display.
 */
package cmrs.semafor;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class WordTable {
    private final ArrayList<WordTableRow> list;

    public WordTable(){
        list = new ArrayList<WordTableRow>();
    }

    public void add(WordTableRow row) {
        this.list.add(row);
    }

    /**
     * Each call builds a fresh list that wraps every row in a WordTablePropertyRow, so rows added
     * later do not appear in lists returned earlier.
     */
    public ObservableList<WordTablePropertyRow> toObservableList(){
        final ObservableList<WordTablePropertyRow> obsList = FXCollections.observableArrayList();
        for (WordTableRow row : this.list){
            obsList.add(new WordTablePropertyRow(row));
        }
        return obsList;
    }
}
