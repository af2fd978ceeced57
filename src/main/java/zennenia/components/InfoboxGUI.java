/*
 * A titled box that shows HTML content in a WebView under a small toolbar with a full-view button
 * and an optional clipboard button. Neither button acts directly. Each one prepares the shared
 * action with its event type and then fires an ActionEvent on this box, so handlers on the box
 * read action to learn which button was pressed. setContent loads HTML and enables the toolbar,
 * and deleteContent blanks the view and disables it.
 */
package zennenia.components;

import zennenia.CssId;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * This is the InfoBox for displaying meta data.
 */
public class InfoboxGUI extends VBox {
	private final GlyphButton fullViewButton;
	private final GlyphButton clipboardButton;
	private final WebView contentView;
	private final WebEngine webEngine;
	
	private final HBox infoToolBar;

	/**
	 * Public so listeners can read it; fire dispatches a new ActionEvent from this box, after a
	 * button handler has called prepare with the event type.
	 */
	public Action action = new Action() {
        public void fire() {
			InfoboxGUI.this.fireEvent(new ActionEvent()); }};
	
	public InfoboxGUI(String name) {
		this(name, false);
	}

	public InfoboxGUI(String name, boolean hasClipboardButton) {
		setId(CssId.TOOLBOX);
		

		fullViewButton = new GlyphButton(GlyphButton.PLUS);
		
		fullViewButton.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent t) {
				action.prepare(Action.EventType.INFO_FULL_VIEW_CLICKED);
				action.fire();
			}});
		
		clipboardButton = new GlyphButton(GlyphButton.EXPORT_DDO);		
		clipboardButton.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent t) {
				Animations.bounce(clipboardButton);
				action.prepare(Action.EventType.INFO_TEXT_HIGHLIGHTED);
				action.fire();
			}});
		// Hidden unless requested; setCitationAllowed can change this later.
		clipboardButton.setVisible(hasClipboardButton);

		final Label title = new Label(name);
		title.setStyle("-fx-font-weight: bold;");
		infoToolBar = new HBox(2);
		infoToolBar.setPadding(new Insets(1,0,3,1));
		infoToolBar.getChildren().addAll(title, fullViewButton, clipboardButton);
		
		
		contentView = new WebView();
		contentView.setFocusTraversable(false);
		webEngine = contentView.getEngine();
		
		getChildren().addAll(infoToolBar, contentView);		
	}
	
	public void deleteContent() {
		// The toolbar stays disabled until the next setContent call.
		webEngine.load("");
		infoToolBar.setDisable(true);
	}
	
	public void setContent(String content) {
		webEngine.loadContent(content);
		infoToolBar.setDisable(false);
	}
	
	public void setFullViewAllowed(boolean isAllowed) {
		fullViewButton.setVisible(isAllowed);
	}
	
	public void setCitationAllowed(boolean isAllowed) {
		clipboardButton.setVisible(isAllowed);
	}
	
	public String getSelection() {
		return (String) contentView.getEngine().executeScript("window.getSelection().toString()");
	}
	
}
