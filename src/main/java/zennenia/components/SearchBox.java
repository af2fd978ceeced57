/*
 * Gives a fixed-height text field whose typed text filters a list of strings into a drop-down menu
 * of matches. Each text change rebuilds that menu, or briefly shows a "No matches" tooltip when
 * nothing fits. Enter fires an ActionEvent from the box itself. Callers then read the text with
 * getItem, which also adds the text to the shared list. The tooltip's text doubles as the flag for
 * whether an error is showing, and the showError method and its timer keep it in step.
 */
package zennenia.components;

import java.util.ArrayList;
import java.util.logging.Logger;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

public class SearchBox extends Region
{
  private static final Logger LOG = Logger.getLogger(SearchBox.class.getName());

  // GUI components
  private TextField textBox;
  /**
   * Held by reference, so strings added by getItem show up in the caller's list and in its
   * listeners.
   */
  private ObservableList<String> popupItemList;
  private ContextMenu contextMenu = new ContextMenu();
  private Popup extraInfoPopup = new Popup();
  private final Label infoName;
  private final Label infoDescription;
  private final VBox infoBox;
  /**
   * Its text is null whenever no error is shown; the text listener checks this before showing "No
   * matches" again.
   */
  private Tooltip searchErrorTooltip = new Tooltip();
  /**
   * Null until the first error is shown; after that it holds the most recent three-second hide
   * timer, so showError can stop it.
   */
  private Timeline searchErrorTooltipHidder = null;

  //----------------------------------------------------------------------------
  /**
   * Constructor 
   * @param newList
   */
  public SearchBox(ObservableList<String> newList)
  {
    popupItemList = newList;
    // Only logs, but it fires for every change, including the append done by getItem.
    popupItemList.addListener(new ListChangeListener<String>()
    {
      public void onChanged(Change<? extends String> change)
      {
        LOG.info("Item list changed");
      }      
    });
    
    // Min, pref and max heights are all 24, so layoutChildren gives the field a height of 24 and
    // only the width varies.
    setMinHeight(24);
    setPrefSize(150, 24);
    setMaxHeight(24);

    textBox = new TextField();
    setMinHeight(24);
    textBox.setPromptText("Add user tag");

    Image img = new Image(this.getClass().getResourceAsStream(GlyphButton.CLOSE));
    ImageView iv = new ImageView(img);
    iv.setFitWidth(16);
    iv.setPreserveRatio(true);

    getChildren().add(textBox);

    // Handle key strokes in field
    textBox.setOnKeyReleased(new EventHandler<KeyEvent>()
    {
      @Override
      public void handle(KeyEvent keyEvent)
      {
        // Down moves focus into the match menu so its items can be picked with the keyboard.
        if (keyEvent.getCode() == KeyCode.DOWN)
        {
          contextMenu.requestFocus();
        }
        else if (keyEvent.getCode() == KeyCode.ENTER)
        {
          textBox.selectAll();
          // fireEvent here resolves to the enclosing SearchBox, so the event goes to handlers on
          // the box; selecting all first lets the next keystroke replace the committed text.
          fireEvent(new ActionEvent(this, textBox)); // Fire event
        }
      }
    });

    // Populate popup menu
    textBox.textProperty().addListener(new ChangeListener<String>()
    {
      @Override
      public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
      {
        // An empty field closes the menu and clears any error instead of matching every item.
        if (textBox.getText().length() == 0)
        {
          if (contextMenu != null)
          {
            contextMenu.hide();
          }
          showError(null);
        }
        else
        {
          // Populate the popup
          ArrayList<String> resultList = new ArrayList<>();
          for (int i = 0; i < popupItemList.size(); i++)
          {
            // Matching is a case-insensitive substring test: typing "NO" against ["Noun", "noun
            // phrase", "Verb"] keeps the first two in list order.
            if (popupItemList.get(i).toLowerCase().contains(textBox.getText().toLowerCase()))
            {
              resultList.add(popupItemList.get(i));
            }
          }
          if (resultList.size() > 0)
          {
            showError(null);
            // The menu is rebuilt on every keystroke, and show is skipped while it is already open
            // so it is not shown twice.
            populateMenu(resultList);
            if (!contextMenu.isShowing())
            {
              contextMenu.show(SearchBox.this, Side.BOTTOM, 10, -5);
            }
          }
          else
          {
            // No matches
            if (searchErrorTooltip.getText() == null)
            {
              showError("No matches");
            }
            contextMenu.hide();
          }
          // Runs in every non-empty case, even when the menu has just been hidden.
          contextMenu.requestFocus();
        }
      }
    });

    // Create the extra info popup
    infoBox = new VBox();
    infoBox.setId("search-info-box");
    infoBox.setFillWidth(true);
    infoBox.setMinWidth(Region.USE_PREF_SIZE);
    infoBox.setPrefWidth(350);

    infoName = new Label();
    infoName.setId("search-info-name");
    infoName.setMinHeight(Region.USE_PREF_SIZE);
    infoName.setPrefHeight(28);
    
    infoDescription = new Label();
    infoDescription.setId("search-info-description");
    infoDescription.setWrapText(true);
    // 350 - 24 gives the description a preferred width of 326, so wrapped text stays inside the
    // info box.
    infoDescription.setPrefWidth(infoBox.getPrefWidth() - 24);

    infoBox.getChildren().addAll(infoName,infoDescription);

    extraInfoPopup.getContent().add(infoBox);

    // Hiding the match menu in any way, by a click, by Escape or because nothing matches, also
    // hides the extra info popup.
    contextMenu.setOnHidden(new EventHandler<WindowEvent>()
    {
      @Override
      public void handle(WindowEvent windowEvent)
      {
        extraInfoPopup.hide();
      }
    });

  }

  //----------------------------------------------------------------------------
  /**
   * Show an error
   * @param message The message to show the user. If null is passed, the tooltip is hidden instead.
   */
  private void showError(String message)
  {
    // Setting the text first keeps it in step with what is shown; a null message leaves the text
    // null, which re-enables the "No matches" check.
    searchErrorTooltip.setText(message);
    // Stopping the old timer means only the newest message's three seconds count, so an earlier
    // timer cannot hide a newer message early.
    if (searchErrorTooltipHidder != null) searchErrorTooltipHidder.stop();
    if (message != null)
    {
      // Turns the field's bottom-left corner into screen coordinates: scene position, plus the
      // scene's offset in its window, plus the window's position. For example, a point at (0,24)
      // in a scene at (0,22), in a window at (100,200), gives (100,246).
      Point2D toolTipPos = textBox.localToScene(0.0f, textBox.getLayoutBounds().getHeight());
      double x = toolTipPos.getX() + textBox.getScene().getX() + textBox.getScene().getWindow().getX();
      double y = toolTipPos.getY() + textBox.getScene().getY() + textBox.getScene().getWindow().getY();
      searchErrorTooltip.show(textBox.getScene().getWindow(), x, y);

      // Hide automatically after 3 seconds
      searchErrorTooltipHidder = new Timeline();
      searchErrorTooltipHidder.getKeyFrames().add(new KeyFrame(Duration.seconds(3), new EventHandler<ActionEvent>()
      {
        @Override
        public void handle(ActionEvent t)
        {
          searchErrorTooltip.hide();
          // Resetting the text to null on expiry lets the next failed search show its error again.
          searchErrorTooltip.setText(null);
      }    
      })); 
      searchErrorTooltipHidder.play();
    }
    else
    {
      searchErrorTooltip.hide();
    }
  }

  //----------------------------------------------------------------------------
  /**
   * Populate the popup menu.
   * @param results 
   */
  private void populateMenu(ArrayList<String> results)
  {
    // Old matches are cleared so the menu lists only the current results.
    contextMenu.getItems().clear();
    for (String result : results)
    {
      Label lbl = new Label(result);

      // true makes the menu close when the item is clicked.
      CustomMenuItem menuItem = new CustomMenuItem(lbl, true);
      contextMenu.getItems().add(menuItem);
      menuItem.setOnAction(new EventHandler<ActionEvent>()
      {
        @Override
        public void handle(ActionEvent actionEvent)
        {
          actionEvent.consume();
          // Putting the chosen text into the field sets off the text listener again, which filters
          // against the chosen value.
          textBox.setText(lbl.getText());
        }
      });
    }
  }

  //----------------------------------------------------------------------------
  /**
   * Set focus and select all text.
   */
  public void setFocus()
  {
    textBox.selectAll();
    textBox.requestFocus();
  }

  //----------------------------------------------------------------------------
  /**
   * Get the text
   * @return
   */
  public String getItem()
  {
    // Any text not already in the list is appended, whatever its content, and the same text is
    // returned.
    String item = textBox.getText();
    if (!popupItemList.contains(item))
    {
      popupItemList.add(item);
    }
    return item;
  }

  //----------------------------------------------------------------------------
  /**
   * Clear the text
   */
  public void deleteItem()
  {
    textBox.setText("");
  }

  //----------------------------------------------------------------------------
  /**
   * Set the popup list
   * @param items
   */
  public void setPopupItems(ObservableList<String> items)
  {
    // Only replaces the reference: the change listener added in the constructor stays on the
    // earlier list, and later filtering and getItem use the new one.
    popupItemList = items;
  }
  
  //----------------------------------------------------------------------------
  /**
   * Called by the UI to layout children (resize)
   */
  @Override
  protected void layoutChildren()
  {
    // The text field is the only child laid out here and fills the whole region.
    textBox.resize(getWidth(), getHeight());
  }
  
  //----------------------------------------------------------------------------
  /**
   * Check for field contains focus
   * 
   */
  public boolean hasFocus()
  {
    return textBox.isFocused();
  }

  //----------------------------------------------------------------------------
  /**
   * Make field contains focus
   *
   */
  public void makeFocused()
  {
    textBox.requestFocus();
  }
}
