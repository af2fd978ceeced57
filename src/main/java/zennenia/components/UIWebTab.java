/*
 * A VBox holding one embedded browser that fills the box and loads pages built by appending a
 * caller's suffix to the base address given at construction.
 */
package zennenia.components;

import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class UIWebTab extends VBox
//=============================================================================
{
  private final WebView contentView;
  private final WebEngine webEngine;
  private final String BASE_URL;

//=============================================================================
  public UIWebTab(String baseUrl)
  {
    BASE_URL = baseUrl;
    contentView = new WebView();
    // Keeps the browser out of Tab focus traversal.
    contentView.setFocusTraversable(false);
    // Lets the view take all extra vertical space.
    VBox.setVgrow(contentView, Priority.ALWAYS);

    webEngine = contentView.getEngine();

    getChildren().add(contentView);
  }

//=============================================================================
  public void lookupWord(String extension)
  {
    // Plain concatenation with no separator or encoding, so a base of "dict/" and "word" loads
    // "dict/word"; the load runs asynchronously.
    webEngine.load(BASE_URL + extension);
  }

}
