/*
 * Builds a single shared settings-and-log panel: a read-only console beside controls for clearing
 * saved data, choosing a skin and font size, showing scrollbars and switching admin mode.
 * getInstance makes the panel read and write the given Settings object, so it has to be called
 * before any control that uses settings is touched. Actions the panel can't finish alone set an
 * ActionType and fire an ActionEvent from the panel. The outside handler then calls getActionType,
 * which returns that type once and resets it to NOTHING.
 */
package zennenia.components;

import cmrs.corest.data.AppData;
import cmrs.corest.data.Settings;

import zennenia.CssId;
import zennenia.Messenger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Slider;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class SettingsAndLogGUI extends VBox
//=============================================================================
{
  /**
   * Tells the outside event handler which control fired the panel's last ActionEvent; NOTHING
   * means no action is pending.
   */
  public enum ActionType
  {
    NOTHING,
    CLEAR_CACHE,
    CLEAR_HISTORY,
    CHANGE_FONTSIZE,
    HIDE_SETTINGS_PANE,
    ADMIN_ON,
    ADMIN_OFF
  }
  /**
   * Written just before each fireEvent and reset by getActionType, so it holds at most one pending
   * action.
   */
  private ActionType actionType = ActionType.NOTHING;

  /**
   * Created eagerly when the class loads, before any Settings is supplied, so settings is null
   * until the first getInstance call.
   */
  private static final SettingsAndLogGUI INSTANCE = new SettingsAndLogGUI();

  public static final int DEFAULT_FONTSIZE = 13;
  /**
   * Public, so other code can append log lines; it starts with a banner ending in the client
   * version.
   */
  public TextArea console = new TextArea("CoREST - Corpus Retrieval System & Tools\n"
          + "Jane Doe @ Example Language Society, 2010-2021\n"
          + "Contact: corpus.example/contact\n"
          + "Look for new versions at: corpus.example/corest\n\n"
          + "Client version " + AppData.getLongVersion() + "\n");
  private final GlyphButton btnHideSettingsPane;
  private final Button btnClearSettings;
  private final Button btnEmptyCache;
  private final Button btnEmptyHistory;
  /**
   * Kept in step with the slider as a whole number; getFontSize reports it.
   */
  private int fontSize;
  private Settings settings; // This has been set before the GUI object is retrieved.
  private CheckBox chkScrollBars;
  private CheckBox chkAdminMode;
  private PasswordField fldAdminPassw;
  private final ChoiceBox<String> selSkin;
  private Slider fontSizeSlider;

//=============================================================================
  public static synchronized SettingsAndLogGUI getInstance(Settings settings)
  {
    // Each call replaces the Settings used by the checkbox and skin listeners and by update, so
    // the last caller's object wins.
    INSTANCE.settings = settings;
    return INSTANCE;
  }

//=============================================================================
  private SettingsAndLogGUI()
  {
    VBox.setVgrow(console, Priority.ALWAYS);
    HBox.setHgrow(console, Priority.ALWAYS);

    console.setFocusTraversable(false);
    console.setId(CssId.TRANSLUCENT);
    console.setEditable(false);
    console.setWrapText(false);

    // Title
    btnHideSettingsPane = new GlyphButton(GlyphButton.CHECK, 24);
    btnHideSettingsPane.setFocusTraversable(false);
    // Only sets the action type and fires; the outside handler decides how to hide the pane.
    btnHideSettingsPane.setOnAction((ActionEvent event) ->
    {
      event.consume();
      actionType = ActionType.HIDE_SETTINGS_PANE;
      fireEvent(new ActionEvent());
    });

    HBox backToConcBox = new HBox(2, btnHideSettingsPane);
    backToConcBox.setAlignment(Pos.CENTER_RIGHT);
    HBox.setHgrow(backToConcBox, Priority.ALWAYS);
    Label titleLabel = new Label("CoREST Settings and Log");
    titleLabel.setStyle("-fx-font-weight: bold; -fx-font-size: 16px");

    HBox consoleToolBar = new HBox(8);
    consoleToolBar.setPadding(new Insets(5, 10, 10, 20));
    consoleToolBar.setAlignment(Pos.CENTER_LEFT);
    consoleToolBar.getChildren().addAll(titleLabel, backToConcBox);

    // Boxes
    VBox consoleBox = new VBox();
    VBox.setVgrow(consoleBox, Priority.ALWAYS);
    HBox.setHgrow(consoleBox, Priority.ALWAYS);

    // Buttons field etc. ------------------------------------------------------
    // Clear settings
    btnClearSettings = new Button("Clear SETTINGS");
    btnClearSettings.setFocusTraversable(false);
    btnClearSettings.setOnAction((ActionEvent event) ->
    {
      Animations.bounce(btnClearSettings);
      event.consume();

      // The saved settings are deleted unless they were only just created, and the reset message
      // is shown in both cases.
      if (!AppData.saved.createdNewSettingsFile())
      {
        AppData.saved.delete();
      }
      Messenger.modalMessage(Messenger.MessageType.SETTINGS_RESET, AppData.saved);
    });
    GridPane.setConstraints(btnClearSettings, 0, 1);

    // Empty cache
    btnEmptyCache = new Button("Clear CACHE");
    btnEmptyCache.setFocusTraversable(false);
    btnEmptyCache.setOnAction((ActionEvent event) ->
    {
      Animations.bounce(btnEmptyCache);
      // This action is handled from the outside
      actionType = ActionType.CLEAR_CACHE;
      // Firing the event from the panel lets outside handlers see it, and they call getActionType
      // to learn it was a cache clear.
      fireEvent(event);
      event.consume();
    });
    GridPane.setConstraints(btnEmptyCache, 2, 1);

    // Empty history
    btnEmptyHistory = new Button("Clear HISTORY");
    btnEmptyHistory.setFocusTraversable(false);
    btnEmptyHistory.setOnAction((ActionEvent event) ->
    {
      Animations.bounce(btnEmptyHistory);
      // This action is handled from the outside
      actionType = ActionType.CLEAR_HISTORY;
      fireEvent(event);
      event.consume();
    });
    GridPane.setConstraints(btnEmptyHistory, 1, 1);

    HBox clearButtonsBox = new HBox(2, btnClearSettings, btnEmptyCache, btnEmptyHistory);

    // Font size slider, label and button
    Label fontSizeLabel = new Label("Font Size");
    GridPane.setHalignment(fontSizeLabel, HPos.RIGHT);
    GridPane.setConstraints(fontSizeLabel, 0, 0);
    // The range is 10 to 30, and the default 13 is also used by the Default button.
    fontSizeSlider = new Slider(10, 30, DEFAULT_FONTSIZE);
    fontSizeSlider.setFocusTraversable(false);
    fontSizeSlider.valueProperty().addListener((ObservableValue<? extends Number> observable, Number oldValue, Number newValue) ->
    {
      // Runs on every value change, including ones made by setFontSize and by the Default button.
      // A value such as 18.7 is cut to 18, giving "-fx-font-size:18;", and a CHANGE_FONTSIZE event
      // follows.
      console.setStyle("-fx-font-size:" + newValue.intValue() + ";");
      fontSize = newValue.intValue();
      // This action is handled from the outside
      actionType = ActionType.CHANGE_FONTSIZE;
      fireEvent(new ActionEvent());
    });
    GridPane.setConstraints(fontSizeSlider, 1, 0);
    Button btnSetDefaultFontSize = new Button("Default");
    btnSetDefaultFontSize.setFocusTraversable(false);
    btnSetDefaultFontSize.setOnAction((ActionEvent t) ->
    {
      fontSizeSlider.setValue(DEFAULT_FONTSIZE);
    });
    GridPane.setConstraints(btnSetDefaultFontSize, 2, 0);
    HBox fontSizeBox = new HBox(2, fontSizeLabel, fontSizeSlider, btnSetDefaultFontSize);
    fontSizeBox.setAlignment(Pos.CENTER_LEFT);

    // Show all scrollbars
    chkScrollBars = new CheckBox("Display all scrollbars");
    chkScrollBars.setFocusTraversable(false);
    chkScrollBars.setOnAction((ActionEvent event) ->
    {
      event.consume();
      // Writes straight to settings, so getInstance must have supplied one before the first click.
      settings.setUseScrollBars(chkScrollBars.isSelected());
    });

    // Admin mode
    chkAdminMode = new CheckBox("Admin mode");
    chkAdminMode.setFocusTraversable(false);
    chkAdminMode.setOnAction((ActionEvent event) ->
    {
      event.consume();
      // Clicking only shows the password field; the checkbox is set back from AppData once a
      // password is entered.
      fldAdminPassw.setVisible(true);
    });
    chkAdminMode.setSelected(AppData.getAdminMode());
    fldAdminPassw = new PasswordField();
    fldAdminPassw.setTranslateY(-3);
    fldAdminPassw.setVisible(false);
    fldAdminPassw.setOnAction((ActionEvent event) ->
    {
      event.consume();

      // A correct entry toggles the global admin mode, logs the change, records ADMIN_ON or
      // ADMIN_OFF and fires the event.
      if (fldAdminPassw.getText().equals("ADMIN_PASSWORD_PLACEHOLDER"))
      {
        if (AppData.getAdminMode())
        {
          AppData.setAdminMode(false);
          console.appendText("*** ADMIN MODE DISABLED ***\n");
          actionType = ActionType.ADMIN_OFF;
        }
        else
        {
          AppData.setAdminMode(true);
          console.appendText("*** ADMIN MODE ENABLED ***\n");
          actionType = ActionType.ADMIN_ON;
        }
        fireEvent(event);
      }
      // Runs whether or not the entry matched, so a wrong entry returns the checkbox to the real
      // mode and hides the field again.
      chkAdminMode.setSelected(AppData.getAdminMode());
      fldAdminPassw.clear();
      fldAdminPassw.setVisible(false);
    });

    // Choose skin
    Label lblSkin = new Label("Look and Feel (restart)");
    selSkin = new ChoiceBox<>();
    selSkin.getItems().addAll("2019", "2018", "2017", "2016", "Classic");
    selSkin.setFocusTraversable(false);
    selSkin.valueProperty().addListener(new ChangeListener<String>()
    {
      @Override
      public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
      {
        // Any new selection is stored, including ones made by update and selectLookAndFeel, not
        // only user choices.
        settings.setLookAndFeel(newValue);
      }
    });
    HBox skinBox = new HBox(5, lblSkin, selSkin);
    skinBox.setAlignment(Pos.CENTER_LEFT);

    HBox adminBox = new HBox(4, chkAdminMode, fldAdminPassw);

    VBox settingsBox = new VBox(16, clearButtonsBox, skinBox, fontSizeBox, chkScrollBars, adminBox);
    settingsBox.setPadding(new Insets(10, 0, 0, 20));

    SplitPane consoleAndSettingsBox = new SplitPane();
    consoleAndSettingsBox.setId(CssId.HIDDENSPLITTER);
    consoleAndSettingsBox.setOrientation(Orientation.HORIZONTAL);
    VBox.setVgrow(consoleAndSettingsBox, Priority.ALWAYS);
    // Settings go on the left and the console on the right; the console grows to fill the
    // remaining space.
    consoleAndSettingsBox.getItems().addAll(settingsBox, console);

    // Set-up the final layout
    consoleBox.getChildren().addAll(consoleToolBar, consoleAndSettingsBox);
    getChildren().addAll(consoleBox);
  }

//=============================================================================
  public void hideAdminMode()
  {
    // Hides both admin controls; it doesn't change AppData's admin mode.
    chkAdminMode.setVisible(false);
    fldAdminPassw.setVisible(false);
  }

//=============================================================================
  public void setAdminCheck(boolean isChecked)
  {
    // Only changes the checkbox; AppData's admin mode stays as it is.
    chkAdminMode.setSelected(isChecked);
  }


//=============================================================================
  public void update()
  {
    // Copies the stored values into the controls; selecting the skin sets off its listener, which
    // writes the same value back to settings.
    chkScrollBars.setSelected(settings.getUseScrollBars());
    selSkin.getSelectionModel().select(settings.getLookAndFeel());
  }

//=============================================================================
  public ActionType getActionType()
  {
    // Read-and-reset: a second call for the same event returns NOTHING, so each handler should
    // call it once per event.
    ActionType returnActionType = actionType;
    actionType = ActionType.NOTHING;
    return returnActionType;
  }

//=============================================================================
  public int getFontSize()
  {
    return fontSize;
  }

//=============================================================================
  public void setFontSize(int fontSize)
  {
    // The field and style are set directly first; moving the slider then sets off its listener
    // only if the value changed, and that listener fires a CHANGE_FONTSIZE event.
    this.fontSize = fontSize;
    console.setStyle("-fx-font-size:" + fontSize + ";");
    fontSizeSlider.setValue(fontSize);
  }

//=============================================================================
  /**
   * Select the Look 'n' Feel in the select box.
   * @param laf The Look 'n' Feel as a string.
   */
  public void selectLookAndFeel(String laf)
  {
    // If the selection changes, the skin listener also stores the value in settings.
    selSkin.getSelectionModel().select(laf);
  }

}
