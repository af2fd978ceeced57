/*
 * Lays out one row of token attribute labels whose widths follow fixed shares of a width value.
 * The constructor reads seven attribute strings in a fixed order and shows all seven or only three
 * of them, depending on isAllAttribs. updateLineProportions sets each shown label's preferred
 * width; its no-argument form uses the row's current width and is what the lineWidthProperty
 * listener calls on every change. Selection marking only swaps the row's background colour.
 */
package zennenia.components;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

public class AttribLineView extends HBox {

    private static final Logger LOGGER = Logger.getLogger(AttribLineView.class.getName());
    private final Label wordLabel;
    private final Label orthoLabel;
    private final Label boundLabel;
    private final Label lemmaLabel;
    private final Label posLabel;
    private final Label eposLabel;
    private final Label idLabel;
    /**
     * Index supplied by the caller and handed back unchanged by getIndex.
     */
    private int inx = -1;
    private final boolean showingAllAttributes;

    /**
     * The listener ignores this property's value and re-reads getWidth, so whoever sets the
     * property decides when proportions are recomputed.
     */
    DoubleProperty lineWidthProperty;
    public AttribLineView(boolean isAllAttribs, int inx, String[] attributes)
    {
        this.inx = inx;
        showingAllAttributes=isAllAttribs;
        lineWidthProperty = new SimpleDoubleProperty();
        lineWidthProperty.addListener(new ChangeListener<Object>() {

            @Override
            public void changed(ObservableValue<?> observable, Object oldValue,
                    Object newValue) {
                LOGGER.log(Level.FINER, "WIDTH OF ATTRIB LINE CHANGED = {0}", lineWidthProperty);
                updateLineProportions();
            }
        });

        Font wordFont = Font.font("Verdana", 12);
        Font tagFont = Font.font("Courier", 12);

        // attributes needs at least seven entries, read as word, ortho, bound, lemma, pos, epos
        // and id; a shorter array throws ArrayIndexOutOfBoundsException.
        wordLabel = new Label(attributes[0]);
        wordLabel.setFont(wordFont);
        orthoLabel = new Label(attributes[1]);
        orthoLabel.setFont(wordFont);
        boundLabel = new Label(attributes[2]);
        boundLabel.setFont(wordFont);
        lemmaLabel = new Label(attributes[3]);
        lemmaLabel.setFont(wordFont);
        posLabel = new Label(attributes[4]);
        posLabel.setFont(tagFont);
        eposLabel = new Label(attributes[5]);
        eposLabel.setFont(tagFont);
        idLabel = new Label(attributes[6]);
        idLabel.setFont(tagFont);
        // Only these three labels are shortened with an ellipsis when they overflow their width.
        orthoLabel.setTextOverrun(OverrunStyle.ELLIPSIS);
        lemmaLabel.setTextOverrun(OverrunStyle.ELLIPSIS);
        eposLabel.setTextOverrun(OverrunStyle.ELLIPSIS);
        
        // The reduced row shows just the three ellipsis-capable labels.
        if (showingAllAttributes)
            getChildren().addAll(wordLabel, orthoLabel, boundLabel, lemmaLabel, posLabel, eposLabel, idLabel);
        else
            getChildren().addAll(orthoLabel, lemmaLabel, eposLabel);
        setId("kwicline");

        LOGGER.log(Level.FINER, "ATTRIB LINE WIDTH = {0}", this.getWidth());
    }

    final void updateLineProportions() {
        LOGGER.log(Level.FINER, "UPDATING LINE PROPORTIONS TO NEW LINE WIDTH = {0}", this.getWidth());
        updateLineProportions(this.getWidth());
    }

    final void updateLineProportions(double width)
    {
        if (showingAllAttributes)
        {
            // The shares sum to 1.0: for a width of 500 this gives 100, 100, 25, 75, 25, 100 and
            // 75.
            wordLabel.setPrefWidth(width * 0.20);
            orthoLabel.setPrefWidth(width * 0.20);
            boundLabel.setPrefWidth(width * 0.05);
            lemmaLabel.setPrefWidth(width * 0.15);
            posLabel.setPrefWidth(width * 0.05);
            eposLabel.setPrefWidth(width * 0.20);
            idLabel.setPrefWidth(width * 0.15);
        }
        else
        {
            // For a width of 400 this gives ortho 100, lemma 100 and epos 200.
            orthoLabel.setPrefWidth(width / 4.0);
            lemmaLabel.setPrefWidth(width / 4.0);
            eposLabel.setPrefWidth(width / 2.0);
        }
    }    
    
    public int getIndex()
    {
        return inx;
    }
    
    public void markSelected()
    {
        // Replaces the row's inline style, so any other inline style set on it is lost.
        setStyle("-fx-background-color: #dddddd;");
    }

    /**
     * Remove "selected" style to let the default one take place again
     */
    public void markUnselected()
    {
        setStyle("-fx-background-color: white;");
    }

    public void setExpanded(boolean expand)
    {
        // false leaves the height unchanged rather than undoing an earlier expansion.
        if (expand) {
            setMinHeight(50.0);
        }
    }
}
