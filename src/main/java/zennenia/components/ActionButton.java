/*
 * Shows a fixed 24-pixel glyph button stacked over a hidden progress spinner, so one spot holds
 * either a clickable icon or a busy indicator. setSpinning swaps which of the two is visible, and
 * setDefaultButton also ends any spinning before setting the button's state.
 */
package zennenia.components;

import cmrs.corest.data.AppData;

import javafx.geometry.Insets;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.StackPane;

public class ActionButton extends StackPane
{
    public GlyphButton button = new GlyphButton(GlyphButton.SEARCH, AppData.GUI_LARGE_GLYPH);
    ProgressIndicator spinner;

    public ActionButton()
    {
        button.setMinWidth(24);
        button.setPrefWidth(24);
        button.setMaxWidth(24);
        button.setMinHeight(24);
        button.setPrefHeight(24);
        button.setPadding(new Insets(0, 0, 0, 0));
        button.setFocusTraversable(false);

        spinner = new ProgressIndicator();
        spinner.setPrefSize(20,20);
        spinner.setVisible(false);

        getChildren().addAll(button, spinner);
    }

    public void setDefaultButton(boolean isDefault)
    {
        setSpinning(false);
        button.setDefaultButton(isDefault);
        // A button that is not the default is also disabled, so the two states always change
        // together.
        button.setDisable(!isDefault);
    }

    public void setSpinning(boolean isSpinning)
    {
        button.setVisible(!isSpinning);
        spinner.setVisible(isSpinning);
    }
}
