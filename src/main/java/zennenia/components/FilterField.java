/*
 * Stacks a small caption label above an editable combo box that starts 300 pixels wide, forming
 * one filter input; hasInputFocus counts only the combo box's focus.
 */
package zennenia.components;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class FilterField extends VBox {

    public ComboBox<String> content = new ComboBox<>();
    public Label caption;

    public FilterField()
    {
        HBox.setHgrow(content, Priority.ALWAYS);
        content.setPrefWidth(300);
        content.setEditable(true);
        caption = new Label();
        caption.setStyle("-fx-font-size:11;");
        caption.setTranslateX(2);
        getChildren().addAll(caption, content);
    }

    public boolean hasInputFocus()
    {
        return content.isFocused();
    }
}
