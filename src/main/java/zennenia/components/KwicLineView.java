/*
 * Builds one keyword-in-context row as an HBox: a left context label, then a bold match label and
 * a right context label inside a nested box. The row's width is read from kwicLineWidthProperty,
 * and each change to it reruns updateLineProportions, which gives the left part 1/2.5 of that
 * width and the rest to match plus right. The index passed at construction identifies the row, and
 * markSelected and markUnselected swap its background.
 */
package zennenia.components;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

/*
 * This class holds one line of highlighted word (inx) and displays
 * proportionally broken line.
 */


public class KwicLineView extends HBox  {
	private static final Logger LOGGER = Logger.getLogger(KwicLineView.class.getName());

	private final Label left;
	private final HBox matchAndRight;
		
	private int inx = -1;
	
	/**
	 * Package-private; any change to its value re-splits the row through the listener below.
	 */
	DoubleProperty kwicLineWidthProperty;
	
	public KwicLineView(int inx, String leftStr, String matchStr, String rightStr) {
		
		this.inx = inx;
				
		kwicLineWidthProperty = new SimpleDoubleProperty();
		kwicLineWidthProperty.addListener(new ChangeListener() {
			
			@Override
			public void changed(ObservableValue ov, Object oldValue, Object newValue) {
		        LOGGER.log(Level.FINER, "WIDTH OF KWIC LINE CHANGED = {0}", kwicLineWidthProperty);
 				updateLineProportions();
				}
			});
				
		Font contextFont = Font.font("Verdana", 12);
		Font matchFont = Font.font("Verdana", FontWeight.BOLD, 12);
		

		left = new Label(leftStr);
		left.setFont(contextFont);
		
		Label match = new Label(matchStr);
		match.setFont(matchFont);
		match.setMinWidth(Control.USE_PREF_SIZE); // don't allow truncation of match string
		
		Label right = new Label(rightStr);
		right.setFont(contextFont);
		
		// The left context is cut at its start, so the words nearest the match stay visible, and
		// right alignment puts it against the match label.
		left.setTextOverrun(OverrunStyle.LEADING_ELLIPSIS);
		left.setAlignment(Pos.CENTER_RIGHT);
		// The right context is cut at its end instead.
		right.setTextOverrun(OverrunStyle.ELLIPSIS);
		
		matchAndRight = new HBox();
		matchAndRight.getChildren().addAll(match, right);
			
		getChildren().addAll(left, matchAndRight);
		
		// These use the node's current width; the split is recomputed whenever
		// kwicLineWidthProperty changes.
		left.setPrefWidth(getWidth() / 2.5);
		matchAndRight.setPrefWidth(getWidth() - left.getWidth());		
				
		setId("kwicline");
		
	}

	void updateLineProportions() {
		LOGGER.log(Level.FINER, "kwicLineWidthProperty = {0}", kwicLineWidthProperty);
		// For a width of 500, left gets 200, and match plus right get the remaining 300.
		left.setPrefWidth(kwicLineWidthProperty.get() / 2.5);
		LOGGER.log(Level.FINER, "LEFT CTX WIDTH = {0}", left.getPrefWidth());
		LOGGER.log(Level.FINER, "kwicLineWidthProperty = {0}", kwicLineWidthProperty);
		matchAndRight.setPrefWidth(kwicLineWidthProperty.get() - left.getPrefWidth());
		LOGGER.log(Level.FINER, "MATCH&RIGHT WIDTH = {0}", matchAndRight.getPrefWidth());
	}
	
	public int getIndex() {
		return inx;
	}

	public void setExpanded(boolean expand) {
	}
	
	/**
	 * An inline style replaces any earlier inline style, so the two mark methods overwrite each
	 * other.
	 */
	public void markSelected() {
		setStyle("-fx-background-color: #dddddd;");
	}
	
	public void markUnselected() {
		setStyle("-fx-background-color: white;");
	}
}
