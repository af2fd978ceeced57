/*
 * Builds a row of a fixed number of filter fields, created hidden and with zero height so it takes
 * no layout space until other code shows and sizes it. Focus changes in any field go through the
 * public action object, which fires an ActionEvent on this row. Defaults and values are applied to
 * the fields by index, and getFilterValues reads back the typed text in a normalized form.
 */
package zennenia.components;

import cmrs.basics.Chars;
import cmrs.corpus.FilterList;
import cmrs.corpus.StringList;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class FilterFieldArea extends HBox {

    /**
     * fire raises a plain ActionEvent on this row; the kind of change is passed to the action
     * through prepare just before.
     */
    public Action action = new Action()
    {
        @Override
        public void fire() {
            fireEvent(new ActionEvent());
        }
    };
    int maxFilterFields;
    ArrayList<FilterField> filterFields;

    public FilterFieldArea(int maxNumberOfFields) {
        super(4.0);
        maxFilterFields = maxNumberOfFields;
        // Zero minimum, maximum and preferred height together with invisibility keep the row from
        // occupying any space.
        setMinHeight(0);
        setMaxHeight(0);
        setPrefHeight(0);
        setPadding(new Insets(4,0,4,0));
        setVisible(false);
        filterFields = new ArrayList<>();
        for (int i = 0; i < maxFilterFields; i++)
        {
            FilterField ff = new FilterField();
            ff.setMinWidth(50.0);
            ff.setPrefWidth(200.0);
            ff.setMaxWidth(400.0);
            HBox.setHgrow(ff, Priority.ALWAYS);
            // Moving focus from one field to another produces two events, one lost and one gained.
            ff.content.focusedProperty().addListener(
                    (obs, oldVal, newVal) -> {
                if (newVal)
                    action.prepare(Action.EventType.FILTER_GOT_FOCUS);
                else
                    action.prepare(Action.EventType.FILTER_LOST_FOCUS);
                action.fire();
            });
            filterFields.add(ff);
        }
        getChildren().addAll(filterFields);
    }

    public void clearFields()
    {
        filterFields.forEach((f) -> {
            f.content.setValue("");
        });
    }

    public void setFontSize(int fontSize)
    {
        filterFields.forEach((f) -> {
            f.setStyle("-fx-font-size: " + fontSize);
        });
    }

    public void setFilterDefaults(FilterList defaultFilters)
    {
        // defaultFilters must supply an element and a caption for every field index.
        for (int i = 0; i < filterFields.size(); i++)
        {
            StringList defaults = defaultFilters.getElement(i);
            ObservableList<String> list = FXCollections.observableArrayList();
            for (int j = 0; j < defaults.size(); j++)
                list.add(defaults.getItem(j));
            filterFields.get(i).content.setItems(list);
            filterFields.get(i).caption.setText(defaultFilters.getCaption(i));
        }
    }

    /**
     * @param values - ArrayList<String> filter values to be set or null if no
     * default values to be set
     */
    public void setFilterValues(ArrayList<String> values)
    {
        // assuming ArrayList is right-sized
        for (int i = 0; i < maxFilterFields; i++)
        {
            // values must hold at least maxFilterFields entries; null clears every field instead.
            if (values == null)
                filterFields.get(i).content.setValue("");
            else
                filterFields.get(i).content.setValue(values.get(i));
        }
    }

    /**
     * Should return right-sized ArrayList containing current filter values.
     */
    public ArrayList<String> getFilterValues()
    {
        ArrayList<String> filterValues = new ArrayList<>();
        
        if (filterFields != null)
            filterFields.stream().forEach((field) -> {
                // Reads the editor text rather than the combo value, so typed but uncommitted text
                // counts; "  New York " becomes "new_york" before Chars.normalizeWord is applied.
                String fieldContent = field.content.getEditor().getText();
                if (fieldContent != null)
                    filterValues.add(Chars.normalizeWord(
                            fieldContent.trim().toLowerCase().replace(" ", "_")));
                else
                    filterValues.add("");
            });
        
        return filterValues;
    }

    public boolean isFilterFocused()
    {
        // True if any field's combo box has focus.
        boolean isFocused = false;
        for (FilterField f : filterFields)
            isFocused = isFocused || f.hasInputFocus();
        return isFocused;
    }
}
