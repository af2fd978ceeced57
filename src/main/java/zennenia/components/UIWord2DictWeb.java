/*
 * A JavaFX panel that fetches a word-similarity web page and shows it as a "Search" document and a
 * "Definitions" document in side tabs, next to a list of similar words. lookupWord loads baseUrl
 * plus a word into the search engine. On its first call it also registers a load listener that
 * reads the finished page, repairs its encoding and points its forms at url. The listener then
 * splits the page in two, injects CSS, fills the list from the markup and loads each half into its
 * own engine. Picking a list entry scrolls the definitions to the heading id the listener created
 * and hands the word to the semafor.
 */
package zennenia.components;

import cmrs.corest.data.Settings;
import cmrs.corpus.QueryConverter;

import zennenia.CssId;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class UIWord2DictWeb extends VBox {

	/**
	 * Prefix put on list entries whose markup carries the "new" span class; it is stripped again
	 * before any lookup or scroll, so it never reaches the page or the semafor.
	 */
	private static final String NOT_IN_DDO = "\u2022 ";

	/**
	 * Marker where the fetched page is split: text before it becomes the search document, the
	 * marker and everything after it the definitions document.
	 */
	private final static String PFX_DEFINITIONS = "<div id=\"definitions\">";
	private final static String BODY_TAG = "<body>";
	private final static String HEAD_TAG = "<head>";
	private final static String STYLE_TAG = "<style>";
	private final static String STYLE_CLOSETAG = "</style>";

	private final String baseUrl;

	private final WebView searchWebView;
	private final WebView definitionsWebView;
	private final WebEngine searchWebEngine;
	private final WebEngine definitionsWebEngine;
	private final TabPane contentTabs;
	private final Tab searchTab;
	private final Tab definitionsTab;
	private final HBox toolBar;
	private final GlyphButton refreshBtn;
	private final SplitPane listAndWebView;
	private final ListView<String> similarWords;
	/**
	 * baseUrl with its query string cut off; the listener writes it into the page's form actions
	 * so submitted forms go back to the same endpoint.
	 */
	private final String url;
	/**
	 * Guards lookupWord so the load-state listener is registered once; a second registration would
	 * rewrite each page twice.
	 */
	private boolean isLoadListenerAdded;

	public UIWord2DictWeb(String baseUrl, UISemafor semafor, Settings settings) {
		this.baseUrl = baseUrl;
		// split takes the part before the first "?", so "search?word=" gives "search"; a baseUrl
		// without "?" is kept whole.
		this.url = baseUrl.split("\\?")[0];
		this.searchWebView = new WebView();
		this.searchWebView.setFocusTraversable(false);
		this.searchWebEngine = this.searchWebView.getEngine();
		this.definitionsWebView = new WebView();
		this.definitionsWebView.setFocusTraversable(false);
		this.definitionsWebEngine = this.definitionsWebView.getEngine();
		this.definitionsTab = new Tab("Definitions");
		this.searchTab = new Tab("Search");
		this.searchTab.setContent(searchWebView);
		this.definitionsTab.setContent(definitionsWebView);
		this.contentTabs = new TabPane(searchTab, definitionsTab);
		this.contentTabs.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
		this.contentTabs.getStyleClass().add("floating");
		this.contentTabs.setFocusTraversable(false);
		this.contentTabs.setSide(Side.RIGHT);
		this.similarWords = new ListView<>();
		// On a new selection the definitions page is scrolled to the element whose id is the word,
		// using the ids added by the heading rewrites in lookupWord. The Definitions tab is then
		// selected and the word is passed to the semafor.
		this.similarWords.getSelectionModel().selectedItemProperty().addListener(
			(ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
				// A null selection, as happens while the list is cleared, throws inside this try
				// and is ignored, so only the tab switch runs for it.
				try {
					this.definitionsWebView.getEngine().executeScript(
						"var el = document.getElementById(\""
						+ escapeJsString(newValue.replace(NOT_IN_DDO, "")) + "\"); el.scrollIntoView(true);");
				} catch (Exception e) { }
				contentTabs.getSelectionModel().select(definitionsTab);
				if (newValue != null) {
					semafor.lookUpWord(newValue.replace(NOT_IN_DDO, ""), settings.getEditor());
				}
			});
		// Enter asks the semafor for a corpus lookup, but only while an entry is selected.
		this.similarWords.setOnKeyReleased((KeyEvent event) -> {
			switch(event.getCode()) {
				case ENTER:
					if (similarWords.getSelectionModel().getSelectedItem() != null)
						semafor.lookUpWordInCorpus();
					break;
				default:
					break;
			}
		});
		this.listAndWebView = new SplitPane();
		this.listAndWebView.setOrientation(Orientation.HORIZONTAL);
		// The list gets 20% of the width, the tabs the rest.
		this.listAndWebView.setDividerPositions(0.2);
		this.listAndWebView.getItems().addAll(similarWords, contentTabs);
		VBox.setVgrow(this.listAndWebView, Priority.ALWAYS);
		this.refreshBtn = new GlyphButton(GlyphButton.REFRESH);
		this.refreshBtn.setOnAction((ActionEvent e) -> {
			// Refresh reruns the lookup with the first word of the current simple query from
			// settings.
			lookupWord(QueryConverter.getFirstWord(settings.getSimpleQuery()));
		});
		Label lblSimilarWords = new Label("Similar words");
		HBox rightAligned = new HBox();
		rightAligned.setAlignment(Pos.CENTER_RIGHT);
		rightAligned.getChildren().addAll(refreshBtn);
		rightAligned.setPadding(new Insets(0, 10, 0, 0));
		HBox.setHgrow(rightAligned, Priority.ALWAYS);
		this.toolBar = new HBox(4);
		this.toolBar.setPadding(new Insets(8, 0, 8, 1));
		this.toolBar.getChildren().addAll(lblSimilarWords, rightAligned);
		this.getChildren().addAll(toolBar, listAndWebView);
		this.setId(CssId.TOOLBOX);
	}

	public void selectSearchTab() {
		contentTabs.getSelectionModel().select(searchTab);
	}

	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\' || c == '\'' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == 0x7f || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Appends the argument directly to baseUrl, so baseUrl must already end where the word belongs
	 * in the request.
	 */
	public void lookupWord(String extension) {

		searchWebEngine.load(baseUrl + extension);
		if (isLoadListenerAdded) return; // the listener added on the first lookup handles every later load
		isLoadListenerAdded = true;
		searchWebEngine.getLoadWorker().stateProperty().addListener(
			(ObservableValue<? extends Worker.State> observable, Worker.State oldState, Worker.State state) -> {
				if (state == Worker.State.SUCCEEDED) {
					// Fetched pages have a location and are rewritten. Documents given through
					// loadContent, including the two loaded at the end of this branch, take the
					// else branch, which only makes the view visible again. The view stays hidden
					// while the raw page is processed.
					if (!searchWebEngine.getLocation().equals("")) {
						searchWebView.setVisible(false);
						String html = searchWebEngine
							.executeScript("document.documentElement.outerHTML;").toString();
						try {
							// Takes each char as one ISO-8859-1 byte and decodes the bytes as
							// UTF-8. This recovers text whose UTF-8 bytes were read as Latin-1:
							// "Ã©" (bytes C3 A9) becomes "é".
							byte[] corruptedUtf = html.getBytes("ISO-8859-1");
							String utfString = new String(corruptedUtf, "UTF-8");
							utfString = utfString.replace("<form id=\"input_form\" action=\"\">",
								"<form id=\"input_form\" action=\"" + url + "\">");
							utfString = utfString.replace("<form id=\"add_sim\">",
								"<form id=\"add_sim\" action=\"" + url + "\">");
							utfString = utfString.replace("<form id=\"remove_sim\">",
								"<form id=\"remove_sim\" action=\"" + url + "\">");
							utfString = utfString.replace("<form id=\"remove_negative_sim\">",
								"<form id=\"remove_negative_sim\" action=\"" + url + "\">");
							// content[0] holds everything before the definitions div; content[1]
							// holds what follows the marker, which split removes.
							String[] content = utfString.split(PFX_DEFINITIONS);
							// head[0] is the page up to its body tag. Putting it back in front of
							// the body tag and the removed marker makes content[1] a full document
							// with its own head.
							String[] head = content[0].split(BODY_TAG);
							content[1] = head[0] + BODY_TAG + PFX_DEFINITIONS
								+ content[1];
							// The head is copied into content[1] before this step, so each
							// document gets the stylesheet once.
							content[0] = content[0].replace(HEAD_TAG, HEAD_TAG + STYLE_TAG + CSS + STYLE_CLOSETAG);
							content[1] = content[1].replace(HEAD_TAG, HEAD_TAG + STYLE_TAG + CSS + STYLE_CLOSETAG);
							// Each similar word in the search part follows a ">@" sequence. Piece
							// 0 is the text before the first one and is removed below. A piece
							// with a baseform span yields that span's text; otherwise it yields
							// the text up to the first "</span>", marked with the prefix when it
							// has the "new" class. For example, "hus</span>" gives "hus".
							String[] copyWords = content[0].split(">@");
							ArrayList<String> wordList = new ArrayList<>();
							for (String word : copyWords) {
								String[] forms = word.split("<span class=\"baseform\">");
								if (forms.length > 1) {
									wordList.add(forms[1].split("</span>")[0]);
								} else {
									String prefix = "";
									if (forms[0].contains("<span class=\"new\">"))
										prefix = NOT_IN_DDO;
									wordList.add(prefix + forms[0].split("</span>")[0]);
								}
							}
							wordList.remove(0); // drops the text before the first "@" word marker
							similarWords.getItems().clear();
							similarWords.getItems().addAll(wordList);
							// These patterns are non-greedy, so each match ends at its first
							// closing tag. Since "." does not match line breaks, only elements
							// written on one line are removed. Removing the copytxt spans drops
							// the "@word" text that was used to find the words above.
							content[0] = content[0].replaceAll("<h1>.+?</h1>", "");
							content[0] = content[0].replaceAll("<label for=\"query\">.*?</label>", "");
							content[0] = content[0].replaceAll("<span class=\"copytxt\">@.+?</span>", "");
							content[0] = content[0].replace("<h2>Click to add vector:</h2>",
								"Click below to add modifier to search:");
							content[0] = content[0].replace("<h2>Click to remove vector:</h2>",
								"Click below to remove modifier from search:<br>");
							content[0] = content[0].replace("<h2>Click to remove from negative vector:</h2>",
								"Click below to remove <i>negative</i> modifier from search:<br>");
							content[0] = content[0].replace(">show more</span>", ">show more/less</span>");
							content[1] = content[1].replace("<h2>--&gt;</h2>", "");
							// Puts the heading's first word into its id and adds decorative
							// characters. For example, <h3 class="x">hus noun</h3> becomes <h3
							// id="hus" class="x">➥ hus noun ···⬍</h3>. A heading without a space
							// after its first word is not matched.
							content[1] = content[1].replaceAll("<h3 (.+?)>([^ ].+?) (.+?)</h3>", "<h3 id=\"$2\" $1>\u27a5 $2 $3 \u00b7\u00b7\u00b7\u2b0d</h3>");
							// Gives each h2 its first word as id, so list selections can scroll to
							// it as well.
							content[1] = content[1].replaceAll("<h2>([^ ]+?) ", "<h2 id=\"$1\">$1 ");
							
							searchWebEngine.loadContent(content[0]);
							definitionsWebEngine.loadContent(content[1]);
							contentTabs.getSelectionModel().select(searchTab);
						} catch(UnsupportedEncodingException ex) {
							System.err.println(ex.toString());
						}
					} else {
						searchWebView.setVisible(true);
					}
				}
			});
	}

	/**
	 * Stylesheet placed into the head of both generated documents. It styles the frequency
	 * classes, buttons, definition boxes and the label shown after elements with the "new" class.
	 * Because it is an instance field initializer, it is set before the constructor body runs.
	 */
	private final String CSS = "body {\n" +
"  font-family: verdana;\n" +
"  font-size: 80%;\n" +
"}\n" +
"\n" +
"#add_sim {\n" +
"  max-width: 50em;\n" +
"}\n" +
"\n" +
"input {\n" +
"  width: 20em;\n" +
"  padding: 6px;\n" +
"  border: 1px solid #226fbe;\n" +
"}\n" +
"\n" +
"input[type=submit] {\n" +
"  width: auto;\n" +
"  color: #226fbe;\n" +
"  border-radius: 5px;\n" +
"  background-color: #dfeaf2;\n" +
"}\n" +
"\n" +
"button, .button {\n" +
"  width: 18em;\n" +
"  font-weight: bold;\n" +
"  font-size: 80%;\n" +
"  padding: 8px 20px;\n" +
"  margin-top: 4px;\n" +
"  margin-right: 4px;\n" +
"  color: #fff;\n" +
"  background: #226fbe;\n" +
"  text-transform: uppercase;\n" +
"  border: 0px;\n" +
"  border-radius: 4px;\n" +
"}\n" +
"\n" +
".button {\n" +
"  display: block;\n" +
"  background-color: #ffa41c;\n" +
"  text-align: center;\n" +
"}\n" +
"\n" +
"button.minus {\n" +
"  width: auto;\n" +
"\n" +
"}\n" +
"\n" +
".frq {\n" +
"  width: 4em;\n" +
"  text-align: center;\n" +
"  color: white;\n" +
"  font-size: 65%;\n" +
"  padding: 8px 0;\n" +
"  margin-left: 4px;\n" +
"  display: inline-block;\n" +
"  height: 1.5em;\n" +
"  vertical-align: middle;\n" +
"}\n" +
"\n" +
".frq.high {\n" +
"  background-color: #A76400;\n" +
"}\n" +
"\n" +
".frq.medium {\n" +
"  background-color: #D58000;\n" +
"}\n" +
"\n" +
".frq.low {\n" +
"  background-color: #FFB648;\n" +
"}\n" +
"\n" +
".frq.ridiculus {\n" +
"  background-color: #FFC672;\n" +
"}\n" +
"\n" +
".copytxt {\n" +
"  float: right;\n" +
"}\n" +
"\n" +
"#definitions > div {\n" +
"  border: 1px solid grey;\n" +
"  width: auto;\n" +
"  margin-bottom: 10px;\n" +
"  margin-top: 10px;\n" +
"  padding: 6px;\n" +
"}\n" +
"\n" +
".defno {\n" +
"  display: inline-block;\n" +
"  width: 30px;\n" +
"  font-weight: bold;\n" +
"}\n" +
"\n" +
"#remove_sim button {\n" +
"  background-color: green;\n" +
"  color: white;\n" +
"}\n" +
"\n" +
"#remove_negative_sim button {\n" +
"  background-color: #cc0000;\n" +
"  color: white;\n" +
"}\n" +
"\n" +
".buttongroup .baseform::before {\n" +
"  content: \"\u2192\";\n" +
"  color: #15C189;\n" +
"}\n" +
"\n" +
".buttongroup .baseform {\n" +
"  margin: 0 10px;\n" +
"  color: #15C189;\n" +
"}\n" +
"\n" +
".baseforms {\n" +
"  margin-left: 5em;\n" +
"  width: auto;\n" +
"}\n" +
"\n" +
".baseforms h3 {\n" +
"  font-size: 97%;\n" +
"  color: #0066cc;\n" +
"  margin: 0;\n" +
"}\n" +
"\n" +
"#definitions span {\n" +
"  margin-top: 6px;\n" +
"}\n" +
"\n" +
"#definitions h2 {\n" +
"  color: white;\n" +
"  background-color: #042951;\n" +
"  font-size: 95%;\n" +
"  padding: 2px;\n" +
"  margin: 0;\n" +
"}\n" +
"\n" +
"#definitions .high h2, button.high {\n" +
"  background-color: #07417E;\n" +
"}\n" +
"\n" +
"#definitions .medium h2, button.medium {\n" +
"  background-color: #226fbe; /*#3c7cbe;*/\n" +
"}\n" +
"\n" +
"#definitions .low h2, button.low {\n" +
"  background-color: #6A9FD7;\n" +
"}\n" +
"\n" +
"#definitions .ridiculus h2, button.ridiculus {\n" +
"  background-color: #C8DFF8;\n" +
"}\n" +
"\n" +
".new::after {\n" +
"  content: \"NOT IN DDO\";\n" +
"  color: #cc0000;\n" +
"  font-size: 75%;\n" +
"  border: 1px solid #cc0000;\n" +
"  padding: 2px;\n" +
"}";
}
