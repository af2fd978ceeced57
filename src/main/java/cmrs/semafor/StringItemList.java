package cmrs.semafor;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * A list of strings sent by the Semafor base (editors, lists, sub-lists).
 */
public class StringItemList {
    private final ArrayList<String> list;

    public StringItemList(){
        list = new ArrayList<String>();
    }

    public ObservableList<String> toObservableList(){
        return FXCollections.observableArrayList(this.list);
    }
}
