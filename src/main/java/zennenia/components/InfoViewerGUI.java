/*
 * A single shared JavaFX panel that shows the HTML context of a selected hit in a WebView, under a
 * toolbar with a one-line metadata headline, export, save, print and scroll-to-match buttons. The
 * five-argument showContent turns KWIC token lines into a full HTML page, marking the match with
 * an anchor span. When a third line is given, it also builds an index-card page through an
 * IndexCard. It then hands both pages to the other showContent, which stores them and chooses
 * which one to load. A load listener scrolls to the anchor after each successful page load. In
 * card mode the user edits a headword and builds up a stack of cards kept by the IndexCard.
 */
package zennenia.components;

import cmrs.basics.TextWriter;
import cmrs.corest.data.AppData;
import cmrs.corpus.KwicTokenLine;
import cmrs.omo.IndexCard;

import zennenia.CssId;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.print.PrinterJob;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * The InfoArea in Data View, where detailed information is displayed (incl.
 * context of matched token).
 */

public class InfoViewerGUI extends VBox {
		
	private static final Logger LOG = Logger.getLogger(InfoViewerGUI.class.getName());
		
	/**
	 * Created eagerly when the class loads; the constructor is private, so every caller shares
	 * this one panel.
	 */
	private static final InfoViewerGUI INSTANCE = new InfoViewerGUI();
	
	/**
	 * Owner for the save dialog; it stays null until setOwnerWindow is called.
	 */
	private static Stage ownerWindow = null;
	
	private static String textId = "";
	/**
	 * Set only by configEdition; showContent reads it to decide whether the card-view controls row
	 * is shown and the tool area grows.
	 */
	private static boolean hasCardView = false;

	/**
	 * Element id of the empty span that the five-argument showContent places in the left context;
	 * scrollTo looks it up by this id.
	 */
	private final String POS_MATCH = "Match";
	
	private String currentContent1; // context
	private String currentContent3; // citation
	
	private final WebView infoView;
	private final WebEngine infoEngine;
		
	private CheckBox cbAsCard = new CheckBox("Show as Card");

	private final HBox boxViewCtrls = new HBox(6);
	private final HBox boxExportCtrls = new HBox(4);
	private final VBox boxToolArea;
		
	private final TextField txtHeadWord = new TextField();

	/**
	 * Replaced by a fresh IndexCard on each showContent call that has a third line; the add, show
	 * and clear stack handlers all use the current one.
	 */
	private IndexCard paperSlip;
	private final Button btnAddToStack;
	private final GlyphButton btnPrintContents;

	private final GlyphButton  btnSaveContents;
	private final GlyphButton  btnClearStack;
	private final GlyphButton  btnFocusMatch;
	
	private final CheckBox btnShowStack;
	
	private final Label lblStackCount;
	
	private final Label lblMetadata;
	
	private String specialInfo = "";
	
	public GlyphButton btnExportCitation = new GlyphButton(GlyphButton.EXPORT_DDO);
	public GlyphButton btnClose;
	
	public static synchronized InfoViewerGUI getInstance() {
       return INSTANCE;
      }

	public void setOwnerWindow(Stage owner) {
		ownerWindow = owner;
	}
	
	// hasCards tells the visualizer whether an index-card view is available.
	public void configEdition(char editionName, boolean hasCards) {
		
		if (editionName != 'D' && editionName != 'O') {
			cbAsCard.setVisible(false);
		}
		
		LOG.log(Level.INFO, "hasCardView={0}", hasCards);
		hasCardView = hasCards;
		
		// Whatever the edition letter, visibility ends up following hasCards; the view then starts
		// in context mode with the card export row hidden.
		cbAsCard.setVisible(hasCardView);
		cbAsCard.setSelected(false);
		boxExportCtrls.setVisible(false);
	}
	
	/**
	 * Pushes the current headword into the card, regenerates the card HTML and shows it, so
	 * currentContent3 always carries the latest headword.
	 */
	private void updateContent3() {
		paperSlip.insertHeadword(txtHeadWord.getText());
		currentContent3 = paperSlip.getCardHtml();
		infoEngine.loadContent(currentContent3);
	}

	/**
	 * Only the headword field and the add button are toggled; the stack view disables them so the
	 * displayed card cannot be changed while the stack is shown.
	 */
	private void disableControls(boolean flag) {
		txtHeadWord.setDisable(flag);
		btnAddToStack.setDisable(flag);
	}
	
	private void scrollTo(String position) {
		LOG.info("scrollToMatch");
		// The id is pasted into the script unescaped, so it must not contain a double quote.
		// scrollIntoView(true) aligns the element with the top of the view.
		final String jsStr = "var el = document.getElementById(\"" + position + "\"); el.scrollIntoView(true);";
		infoView.getEngine().executeScript(jsStr);		
	}
	
	/**
	 * Example: a first line "<b>A</b>&nbsp;B&nbsp;" loses its tags, giving "A&nbsp;B&nbsp;". That
	 * becomes "A · B · " and, after the trailing separator is dropped, "A · B". Only the first
	 * line is used, and an empty input yields "".
	 */
	private String extractHeadLine(String metaData) {
		String[] meta = metaData.split("\n");
		meta[0] = meta[0].replaceAll("<.+?>", ""); // filter out HTML formatting elements
		meta[0] = meta[0].replaceAll("&nbsp;", " \u00b7 ");
		meta[0] = meta[0].replaceAll(" \u00b7 $", "");
		return meta[0];	
	}

	private InfoViewerGUI() {
		
		infoView = new WebView();
		// automatically scroll back to keyword in context
		infoView.getEngine().getLoadWorker()
			   .stateProperty()
			   .addListener(new ChangeListener() {

			@Override
			public void changed(ObservableValue observable, Object oldValue, Object newState) {
				try {
					if (newState.equals(Worker.State.SUCCEEDED)) {
						scrollTo(POS_MATCH);
						}
				}
				catch (Exception e) {}
			}});
		
		infoView.setFocusTraversable(false);
		
		infoEngine = infoView.getEngine();
		infoEngine.loadContent("");
		
		boxExportCtrls.setVisible(false);
		
		lblStackCount = new Label("0 Cards");
		lblStackCount.setPadding(new Insets(1,0,0,0)); // match height and index of button

		// tool bar instances which control population of word stack
		
		btnAddToStack = new Button("Add To Stack");		
		btnAddToStack.setFocusTraversable(false);
		// btnShowStack is assigned later in the constructor, but this handler reads it only when
		// clicked, after construction has finished.
		btnAddToStack.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent t) {
				updateContent3();
				// addToStack returns the new stack size, which drives the singular or plural
				// label; Show is enabled once a card has been added.
				final int cardCount = paperSlip.addToStack();
				if (cardCount == 1) {
					lblStackCount.setText("1 Card");
				}
				else {
					lblStackCount.setText(cardCount + " Cards");
				}
				btnShowStack.setDisable(false);
			}
		});
		
		final HBox boxBtnShowStack = new HBox(4);
		boxBtnShowStack.setPadding(new Insets(4,0,0,2));

		btnShowStack = new CheckBox("Show");
		boxBtnShowStack.getChildren().addAll(lblStackCount, btnShowStack);
		btnShowStack.setFocusTraversable(false);
		btnShowStack.setDisable(true);
		
		// Checked loads the stack page and locks editing. Unchecked restores the single card from
		// currentContent3.
		btnShowStack.setOnAction((ActionEvent event) -> {
			if (btnShowStack.isSelected()) {
				disableControls(true);
				infoEngine.loadContent(paperSlip.getStackHtml());
			}
			else {
				disableControls(false);
				infoEngine.loadContent(currentContent3);
			}
		});

		btnClearStack = new GlyphButton(GlyphButton.DELETE);
		// After clearing, the card on display is added back at once, so the stack restarts with
		// it; the label shows whatever count addToStack returns.
		btnClearStack.setOnAction((ActionEvent event) ->{
			paperSlip.clearStack();
			updateContent3();
			int cardCount = paperSlip.addToStack();
			if (cardCount == 1) {
				lblStackCount.setText("1 Card");
			}
			else {
				lblStackCount.setText(cardCount + " Cards");
			}
			btnShowStack.setDisable(false);
		});
		
		// An empty headword disables Add To Stack. Typing a space refreshes the card so the edited
		// headword appears in it.
		txtHeadWord.setOnKeyTyped((KeyEvent event) ->{
			btnAddToStack.setDisable(txtHeadWord.getText().equals(""));
			if (event.getCharacter().equals(" ")) {
				updateContent3();
			}
		});
		
		btnSaveContents = new GlyphButton(GlyphButton.EXPORT);
		// Saves the DOM as currently rendered, so the file holds whichever page is shown (context,
		// card or stack). If the dialog is cancelled, file is null and nothing is written.
		btnSaveContents.setOnAction((ActionEvent event) ->{
			
			FileChooser fileChooser = new FileChooser();
			//Set extension filter
			FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("HTML files (*.html)", "*.html");
			fileChooser.getExtensionFilters().add(extFilter);
			//Show save file dialog
			File file = fileChooser.showSaveDialog(ownerWindow);
		
			if (file != null) {
				TextWriter fileWriter = new TextWriter(file.getPath());
				String html = (String) infoEngine.executeScript("document.documentElement.outerHTML");
				fileWriter.write(html);
				fileWriter.close();
			}
		});
		
		btnPrintContents = new GlyphButton(GlyphButton.PRINT);
		btnPrintContents.setTranslateX(2.0);
		btnPrintContents.setTranslateY(4.0);
		
		btnPrintContents.setOnAction((ActionEvent event) -> {
			Animations.bounce(btnPrintContents);
			// createPrinterJob returns null when no printer is available, and then nothing is
			// printed.
			PrinterJob job = PrinterJob.createPrinterJob();
		    if (job != null) {
		    	infoEngine.print(job);
		    	job.endJob();
		    }
		});
		
		btnFocusMatch = new GlyphButton(GlyphButton.FOCUS);
		btnFocusMatch.setOnAction((ActionEvent event) ->{
			LOG.info(">>>btnFocusMatch<<<");
			scrollTo(POS_MATCH);
		});
		
		boxExportCtrls.getChildren().addAll(txtHeadWord, btnAddToStack, boxBtnShowStack, btnPrintContents);
		
		cbAsCard.setFocusTraversable(false);
		
		// Selecting the box shows the card, reveals the headword and stack controls, makes Add the
		// default button so Enter adds the card, and resets the stack toggle. Deselecting goes
		// back to the context page.
		cbAsCard.setOnAction((ActionEvent event) -> {
			LOG.info(">>>cbAsCard<<<");
			if (cbAsCard.isSelected()) {
				infoEngine.loadContent(currentContent3);
				boxExportCtrls.setVisible(true);
				btnAddToStack.setDefaultButton(true);
				disableControls(false);
				btnShowStack.setSelected(false);
			}
			else {
				infoEngine.loadContent(currentContent1);
				btnAddToStack.setDefaultButton(false);
				boxExportCtrls.setVisible(false);
			}
		});

		HBox wordslipControls = new HBox(8);
		wordslipControls.setPadding(new Insets(4, 5, 3, 18));		
		wordslipControls.getChildren().addAll(cbAsCard);
		
		HBox boxExportHtml = new HBox(4);
		// Growing this box pushes the export buttons to the right edge of the toolbar.
		HBox.setHgrow(boxExportHtml, Priority.ALWAYS);		
		boxExportHtml.getChildren().addAll(btnExportCitation, btnSaveContents, btnFocusMatch);
		boxExportHtml.setAlignment(Pos.CENTER_RIGHT);
		
		boxViewCtrls.getChildren().addAll(wordslipControls, boxExportCtrls);
		boxViewCtrls.setPadding(new Insets(0,0,6,6));
	
		btnClose = new GlyphButton(GlyphButton.MINUS);
		
		lblMetadata = new Label();
		
		final HBox boxToolbar = new HBox(4);
		boxToolbar.setPadding(new Insets(3,0,6,1));
		boxToolbar.getChildren().addAll(btnClose, lblMetadata, boxExportHtml);
		
		// showContent fixes this area at 25 px with only the toolbar, or at 60 px when the card
		// controls row is shown as well.
		boxToolArea = new VBox(boxToolbar, boxViewCtrls);
		
		setId(CssId.TOOLBOX);
		getChildren().addAll(boxToolArea, infoView);
	}
	
	public void setSpecialInfo(String info) {
		specialInfo = info;
	}
 
	/**
	 * Each call first collapses the tool area and hides the view controls, then widens them again
	 * only for CONTEXT with card view enabled. An empty cont3 means no card exists, so the card
	 * option is hidden and forced off. Otherwise the user's last card or context choice is kept
	 * across hits. cont3 must not be null.
	 */
	public void showContent(ContentType cType, final String ctbId, final String cont1, final String cont3, final String headLine) {
		
		currentContent1 = cont1;
		currentContent3 = cont3;
		textId = ctbId;

		boxViewCtrls.setVisible(false);
		boxToolArea.setMaxHeight(25d);
		boxToolArea.setPrefHeight(25d);
		boxToolArea.setMinHeight(25d);

		LOG.log(Level.INFO, "SHORT_METADATA={0}", headLine);
		lblMetadata.setText(extractHeadLine(headLine));
		
		switch(cType) {
			
			case CONTEXT:
				LOG.info("Displaying Full Context");
				
				if (hasCardView) {
					LOG.info("hasCardView=true");
					boxViewCtrls.setVisible(true);
					boxToolArea.setMaxHeight(60d);
					boxToolArea.setPrefHeight(60d);
					boxToolArea.setMinHeight(60d);
				}
				
				btnExportCitation.setVisible(true);
				btnFocusMatch.setVisible(true);
				
				if (cont3.equals("")) {
					LOG.info("No Index Card Data");
					infoEngine.loadContent(cont1);
					boxExportCtrls.setVisible(false);
					cbAsCard.setSelected(false);
					cbAsCard.setVisible(false);
				}
				else {
					cbAsCard.setVisible(true);
					if (cbAsCard.isSelected()) {
						infoEngine.loadContent(cont3);
					}
					else {
						infoEngine.loadContent(cont1);
					}
					}	
				break;
				
			// METADATA and POSATTRIBS are handled alike: only cont1 is shown, without the
			// citation, focus or card controls.
			default:   // don't distinguish between metadata and posattribs 
				btnExportCitation.setVisible(false);
				btnFocusMatch.setVisible(false);
				boxViewCtrls.setVisible(false);
				infoEngine.loadContent(cont1);				
			}
	}

	/**
	 * first must be non-null and metaHtml non-null. third may be null, in which case no card is
	 * built and the empty citation hides card mode.
	 */
	public void showContent(ContentType cType, final String ctbId, final String metaHtml, final KwicTokenLine first, final KwicTokenLine third) {
		
		btnShowStack.setSelected(false);
		disableControls(false);
		
		String leftCtx  = first.getLeft();
		
		// The anchor sits 250 characters before the match when the context is longer. For example,
		// with a 1000-character left context it goes at offset 750, so scrolling to it leaves some
		// preceding context above the match.
		if (leftCtx.length() > 250) {
			String leftHead = leftCtx.substring(0, leftCtx.length() - 250);
			String leftTail = leftCtx.substring(leftCtx.length() - 250);
			leftCtx = leftHead + "<span id = \"" + POS_MATCH + "\"/>" + leftTail;			
		}
		else {
			leftCtx += "<span id = \"" + POS_MATCH + "\"/>";
		}
		
		// The page font is 75% of the saved application font size, in points.
		double fontSize = 0.75 * AppData.saved.getFontSize();


        String firstCtx = "<!DOCTYPE html>\n"
        		+ "<html>\n"
        		+ "  <head>\n"
        		+ "    <meta content=\"text/html; charset=utf-8\" http-equiv=\"content-type\">\n"
        		+ "    <title>Text</title>\n"
        		+ "    <style type=\"text/css\">\n"
        		+ "      <!--\n"
        		+ "        p{font-family: verdana; font-size: " + fontSize + "pt;}\n"
        		+ "      --->\n"
        		+ "    </style>\n"
                + "  </head>\n"
                + "  <body>\n"
                + "<p>" + leftCtx                                  // 1st (colored) line displays context and match
                + "<span style=\"background-color:#a8d6e6; font-weight:bold\">"
                + first.getMatch() + "</span> " + first.getRight() + "</p></body></html>";
        
		// Each pilcrow in the built page becomes a paragraph-like double line break.
		firstCtx = firstCtx.replace("\u00b6", "<br><br>");
		
		String thirdCtx  = "";
        
		if (third != null) {// 2nd (white-ish) line displays citation
			
			paperSlip = new IndexCard();
			
			String metaThirdString = "";
		
			// Lines containing "&nbsp;itv&nbsp;" are dropped. The rest lose font tags and
			// everything up to the first "&nbsp;inf&nbsp;", and spaces become single &nbsp; runs.
			// On every line after the first, a break follows a &nbsp;-delimited number from 1800
			// to 1999, so "a&nbsp;1850&nbsp;b" becomes "a&nbsp;1850&nbsp;<br>\nb". The first line
			// counts even when it is dropped.
			String[] metaThird = metaHtml.split("\n");
			boolean isFirstItem = true;
			for (String mt : metaThird) {
				if (!mt.contains("&nbsp;itv&nbsp;")) {
					mt = mt.replaceAll("<font .+?>", "");
					mt = mt.replaceAll("</font>", "");
					mt = mt.replaceAll("^.*?&nbsp;inf&nbsp;", "");
					if (!isFirstItem) {
						mt = mt.replaceAll("&nbsp;1([8-9][0-9][0-9])&nbsp;", "&nbsp;1$1&nbsp;<br>\n"); // break line for complete metadata entries
					}
					
					mt = mt.replace(" ", "&nbsp;");
					mt = mt.replaceAll("(&nbsp;)+", "&nbsp;");
					metaThirdString += mt + "\n";
				}
					if (isFirstItem) {
						isFirstItem = false;
					}
			}
			
			// Every occurrence of the characters at offsets 4 to 7 of the assembled metadata is
			// made bold. The string must be at least 8 characters long, or substring throws.
			String parishCode = metaThirdString.substring(4, 8);
			metaThirdString = metaThirdString.replace(parishCode, "<strong>" + parishCode + "</strong>");
			
			thirdCtx  = third.getLeft() + "&nbsp;<strong>" + third.getMatch() + "</strong>&nbsp;" + third.getRight();
			
			// A headword the user has typed is kept across hits; only an empty field is filled
			// from the trimmed match.
			if (txtHeadWord.getText().equals("")) {
				txtHeadWord.setText(third.getMatch().trim());
			}
			paperSlip.insertHeadword(txtHeadWord.getText());
			paperSlip.insertMetadata(metaThirdString);
			paperSlip.insertContext(thirdCtx);
			thirdCtx = paperSlip.getCardHtml();
        }
 
		
		final String headLine = extractHeadLine(metaHtml);
			
		LOG.log(Level.INFO, "firstCtx={0}", firstCtx);
		LOG.log(Level.INFO, "thirdCtx={0}", thirdCtx);
			
		LOG.log(Level.INFO, "headLine={0}", headLine);
			
		// The first page becomes cont1 and the card page (or "") becomes cont3 of the main
		// showContent.
		this.showContent(cType, ctbId, firstCtx, thirdCtx, headLine);
	}

	/**
	 * Clears the view and the headline, but the stored pages and textId stay as they were.
	 */
	public void deleteContent() {
		boxViewCtrls.setVisible(false);
		infoEngine.loadContent("");
		lblMetadata.setText("");
	}
	
	public String getSelectedText() {
		// Returns the text currently selected in the page, read through JavaScript.
		return (String) infoView.getEngine().executeScript("window.getSelection().toString()");
	}

	public String getTextId() {
		return textId;
	}
	
	public String getSpecialInfo() {
		return specialInfo;
	}

	public static enum ContentType {METADATA, CONTEXT, POSATTRIBS}
}
