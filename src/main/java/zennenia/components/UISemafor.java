/*
 * A JavaFX panel that pulls word lists from a server through a Requester, shows them in a
 * three-column table and shows details of the selected row as HTML in a web view below. Two choice
 * boxes pick a list name and a sub list, and updateWordList fetches the matching rows. A search
 * mode swaps those choice boxes for a text field, which sends a free query instead. Selecting a
 * row requests its word info and decides whether the take button is enabled. The take and delete
 * buttons change the row locally, send the change to the server and restore or reload on failure.
 * Outside listeners learn of lookups and activations through a plain ActionEvent, then read the
 * cause once through getActionType.
 */
package zennenia.components;

import cmrs.basics.Html;
import cmrs.basics.Time;
import cmrs.corest.client.Requester;
import cmrs.corest.data.AppData;
import cmrs.corest.data.Settings;
import cmrs.corest.data.WordTableRow;
import cmrs.request.ReqArgSet;
import cmrs.semafor.WordInfo;
import cmrs.semafor.WordTablePropertyRow;

import zennenia.CssId;
import zennenia.Messenger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.util.Callback;

public class UISemafor extends SplitPane {

    private final String LOWER_TOOLBOX_BACKGROUND_COLOR = "#d3d3d3";

    /**
     * Prefix put in front of a lemma marked as deleted and removed again on undelete, so "hus"
     * shows as "[DELETED] hus".
     */
    private final String DELETED = "[DELETED] ";

    private static final Logger LOG = Logger.getLogger(UISemafor.class.getName());

    //Semafor UI elements
    private final VBox tableBox;
    private final HBox lowerToolBox;
    private final HBox selectorBox;
    private final HBox searchBox;
    
    private final ChoiceBox<String> selEditorName;
    private final ChoiceBox<String> selector1;
    private final ChoiceBox<String> selector2;
    private final Label lblEditor;
    
    /**
     * Rows are read back through tableData by selected index, so this table's items and tableData
     * must be the same list for the index lookups in the handlers to match.
     */
    private final TableView<WordTablePropertyRow> tblSemaforList;
    private final TableColumn colLemma;
    private final TableColumn colEditor;
    private final TableColumn colWeight;
    
    private TextField searchField;
    
    private final Requester requester;
    /**
     * Replaced on every successful fetch. If a request throws, it keeps the previous list, and the
     * table is then set back to that older list.
     */
    private ObservableList<WordTablePropertyRow> tableData;
    
    private GlyphButton btnTake;
    private GlyphButton btnSearch;
    private GlyphButton btnAddWord;
    private Button btnDeleteWord;
    private final WebEngine infoBoxHtml;
    
    /**
     * Current primary list name from selector1. It is sent as the list name both for sub-list
     * requests and for data requests.
     */
    private String selectedFunction;
    private String selectedSubFunct;
    private int infoboxFontSize;

    private ObservableList<String> editorList = FXCollections.observableArrayList();
    private ObservableList<String> queryList = FXCollections.observableArrayList();
    private ObservableList<String> subCatList = FXCollections.observableArrayList();

    /**
     * The cause of the last fired ActionEvent. It is set just before firing so that listeners can
     * read it.
     */
    private ActionType triggeredAction;
    /**
     * Read-once accessor: returns the stored cause and resets it to NULL, so a second call for the
     * same event yields NULL.
     */
    public ActionType getActionType() {
        ActionType returnAction = triggeredAction;
        triggeredAction = ActionType.NULL;
        return returnAction;
    }

    /**
     * Common failure path for every server call: clears the requester's cache, shows a modal
     * no-connection message and logs the exception message, or a fixed text when no exception is
     * given.
     */
    private void serverError(IOException ex) {
        requester.emptyCache();
        Messenger.modalMessage(Messenger.MessageType.NO_SERVER_CONNECTION, AppData.saved);
        if (ex == null) {
            LOG.severe("No Server Connection");
        } else {
            LOG.severe(ex.getMessage());
        }
    }

    /**
     * Scales the given size by 0.75 before applying it, so a font size of 16 becomes 12.0. The
     * empty string is used to blank the info box.
     */
    private void displayWordInfo(String info, int fontSize) {
        info = Html.setFontSize(info, fontSize * 0.75);
        infoBoxHtml.loadContent(info);
    }

    /**
     * On failure editorList keeps its previous value, which is the empty list at construction.
     */
    private void requestEditors() {
        try {
            editorList = requester.reqSemaforEditors().toObservableList();
        } catch (IOException ex) {
            serverError(ex);
        }
    }

    private void requestPrimarySelectors() {
        try {
            queryList = requester.reqSemaforLists().toObservableList();
        } catch (IOException ex) {
            serverError(ex);
        }
    }

    /**
     * Replacing the items and selecting index 0 changes selector2's value, which fires its
     * listener and so reloads the word list.
     */
    private void requestSecondarySelectors() {
        try {
            subCatList = requester.reqSemaforSublists(new ReqArgSet(ReqArgSet.Attrib.WORD_LISTNAME, selectedFunction)).toObservableList();
            selector2.setItems(subCatList);
            selector2.getSelectionModel().select(0);
        } catch (IOException ex) {
            serverError(ex);
        }
    }

    /**
     * Stores the cause first because listeners may call getActionType while handling the event.
     */
    private void fireActionEvent(ActionType action) {
        triggeredAction = action;
        fireEvent(new ActionEvent());
    }

    /**
     * Runs the text-field query, refreshes admin mode and sets the add and take buttons. The
     * editor argument only decides whether adding is allowed when nothing was found.
     */
    private void searchWord(String editor) {
        displayWordInfo("", infoboxFontSize);
        try {
            tableData = requester.reqSemaforSearch(new ReqArgSet(ReqArgSet.Attrib.SEMA_QUERY, searchField.getText())).toObservableList();
        } catch (IOException ex) {
            serverError(ex);
        }
        // Copies the sort columns, clears them and re-adds them around setItems, so the user's
        // sort is applied to the newly fetched list.
        List<TableColumn<WordTablePropertyRow, ?>> sortOrder = new ArrayList<>(tblSemaforList.getSortOrder());
        tblSemaforList.getSortOrder().clear();
        tblSemaforList.setItems(tableData);
        tblSemaforList.getSortOrder().addAll(sortOrder);
        // Stays false if the admin request fails, so the non-admin branch runs after a server
        // error.
        boolean adminMode = false;
        try {
            adminMode = requester.reqAdminMode();
            AppData.setAdminMode(adminMode);
        } catch (IOException ex) {
            serverError(ex);
        }
        // Admin mode tints the lower tool box and blocks adding, but it leaves the take button as
        // it is.
        if (adminMode) {
            lowerToolBox.setStyle("-fx-background-color: #F69F91;");
            btnAddWord.setDisable(true);
        } else {
            lowerToolBox.setStyle("-fx-background-color: " + LOWER_TOOLBOX_BACKGROUND_COLOR);
            // Take is offered when rows were found or the editor is unknown; add is offered only
            // for an empty result with a known editor.
            if (!tblSemaforList.getItems().isEmpty() || editor.equals(AppData.USER_ID_UNKNOWN)) {
                btnAddWord.setDisable(true);
                btnTake.setDisable(false);
            } else {
                btnAddWord.setDisable(false);
                btnTake.setDisable(true);
            }
        }
        // Selecting the first row triggers the selection listener, which loads the info box for
        // it; with no rows nothing is selected.
        tblSemaforList.getSelectionModel().select(0);
    }

    /**
     * Switches into search mode the same way the search button does, runs the query for the given
     * word and then notifies listeners with LOOKED_UP_WORD. A null word does nothing.
     */
    public void lookUpWord(String word, String editor) {
        if ((word != null)) {
            searchBox.setVisible(true);
            selectorBox.setVisible(false);
            tblSemaforList.getItems().clear();
            btnSearch.setGlyph(GlyphButton.CLOSE);
            searchField.setText(word);
            searchWord(editor);
            fireActionEvent(ActionType.LOOKED_UP_WORD);
        }
    }

    /**
     * Only notifies listeners; no server call is made here.
     */
    public void lookUpWordInCorpus() {
        fireActionEvent(ActionType.LIST_ITEM_ACTIVATED);
    }

    /**
     * Builds all controls first and assigns the requester near the end, because the initial
     * requests at the bottom need both the requester and the listeners in place.
     */
    public UISemafor(Requester requester, Settings settings) {
        setId(CssId.TOOLBOX);

        selEditorName = new ChoiceBox<>();
        selEditorName.setFocusTraversable(false);
        // Fires when the editor choice changes, including the initial select below. A known editor
        // hides the choice box behind a label and loads the list; the unknown-user value keeps the
        // choice box visible.
        selEditorName.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                triggeredAction = ActionType.NULL;
                settings.setEditor(newValue);
                // Take is disabled first. updateWordList and the row selection below re-enable it
                // when there are rows to act on.
                btnTake.setDisable(true);
                if (newValue.equals(AppData.USER_ID_UNKNOWN)) {
                    lblEditor.setText("");
                    lblEditor.setVisible(false);
                    selEditorName.setVisible(true);
                } else {
                    updateWordList(settings.getEditor());
                    selEditorName.setVisible(false);
                    lblEditor.setText(newValue);
                    lblEditor.setVisible(true);
                    tblSemaforList.getSelectionModel().select(0);
                }
            }
        });

        btnDeleteWord = new Button("Delete");
        btnDeleteWord.setVisible(false);
        // Toggles the deleted mark on the selected row, or on row 0 when nothing is selected. Rows
        // already owned by the current editor are released to "-" with the prefix stripped; others
        // are claimed with the prefix added.
        btnDeleteWord.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                int inx = tblSemaforList.getSelectionModel().getSelectedIndex();
                if (inx == -1) {
                    inx = 0;
                }
                WordTablePropertyRow row = tableData.get(inx);
                String lemma = row.lemmaProperty().getValue();
                String editor = row.editorProperty().getValue();
                // The original editor, lemma and button text are saved so they can be put back if
                // the server rejects the change.
                String label = btnDeleteWord.getText();
                if (row.editorProperty().getValue().equals(settings.getEditor())) {
                    row.setEditor("-");
                    row.setLemma(lemma.replace(DELETED, ""));
                    btnDeleteWord.setText("Delete");
                } else {
                    row.setEditor(settings.getEditor());
                    row.setLemma(DELETED + lemma);
                    btnDeleteWord.setText("Undelete");
                }
                String lemmaIdToDelete = row.idProperty().getValue() + "";
                boolean isOK = false;
                try {
                    ReqArgSet args = new ReqArgSet(ReqArgSet.Attrib.SEMA_EDITOR, settings.getEditor());
                    args.add(ReqArgSet.Attrib.SEMA_ID, lemmaIdToDelete);
                    isOK = requester.reqSemaforRemove(args);
                } catch (IOException ex) {
                    serverError(ex);
                }
                // On success the row is written back and the editor column, index 1 in the order
                // added, is hidden and shown to repaint the changed cells.
                if (isOK) {
                    tableData.set(inx, row);
                    // toggle the column to force the table to redraw
                    tblSemaforList.getColumns().get(1).setVisible(false);
                    tblSemaforList.getColumns().get(1).setVisible(true);
                } else {
                    // On failure or a server error the local edits are undone, so the table
                    // matches the server again.
                    row.setEditor(editor);
                    row.setLemma(lemma);
                    btnDeleteWord.setText(label);
                }
            }
        });

        btnTake = new GlyphButton(GlyphButton.LIKE);
        btnTake.setDisable(true);
        // Toggles whether the current editor holds the selected row, or row 0 when nothing is
        // selected. Taking also copies an entry template for the row to the system clipboard.
        btnTake.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                int inx = tblSemaforList.getSelectionModel().getSelectedIndex();
                if (inx == -1) {
                    inx = 0;
                }
                WordTablePropertyRow row = tableData.get(inx);
                if (row.editorProperty().getValue().equals(settings.getEditor())) {
                    // On release, the editor value written back depends only on whether the row
                    // id's text starts with "49".
                    if ((row.idProperty().getValue() + "").startsWith("49")) {
                        row.setEditor("-");
                    } else {
                        row.setEditor("i-DDO");
                    }
                    btnTake.setGlyph(GlyphButton.LIKE);
                } else {
                    row.setEditor(settings.getEditor());
                    btnTake.setGlyph(GlyphButton.UNLIKE);
                    Clipboard clipboard = Clipboard.getSystemClipboard();
                    ClipboardContent content = new ClipboardContent();
                    String exportString = AppData.makeEntryTemplate(row.idProperty().getValue() + "", settings.getEditor(), row.lemmaProperty().getValue());
                    content.putString(exportString);
                    clipboard.setContent(content);
                }
                String lemmaIdToAssign = row.idProperty().getValue() + "";

                // Stays "Unknown" if the assign request fails, which counts as a failure below.
                String assignedEditor = "Unknown";

                try {
                    ReqArgSet args = new ReqArgSet(ReqArgSet.Attrib.SEMA_EDITOR, settings.getEditor());
                    args.add(ReqArgSet.Attrib.SEMA_ID, lemmaIdToAssign);
                    assignedEditor = requester.reqSemaforAssign(args);
                } catch (IOException ex) {
                    serverError(ex);
                }
                // Reloads the list from the server whatever the outcome, so local edits are
                // replaced by the server's view.
                updateWordList(settings.getEditor());

                // The server reply names the row's resulting editor. Anything other than the
                // current editor or "-" means someone else holds it, for example a reply "ed2"
                // while the current editor is "ed1".
                boolean isSuccess = assignedEditor.equals(settings.getEditor()) || assignedEditor.equals("-");
                if (!isSuccess) {
                    btnTake.setDisable(true);
                    Messenger.modalMessage("Sorry, but " + assignedEditor + " just took '" + lemmaIdToAssign + "'", AppData.saved);
                }
                // Reselects by the old index after the reload. This assumes the reloaded list
                // keeps the same order.
                tblSemaforList.getSelectionModel().select(inx);
            }
        });

        selector1 = new ChoiceBox<>();
        selector1.setFocusTraversable(false);
        // Ignores changes from or to null, so the first select(0) in the constructor does not fire
        // a request. The constructor fetches the sub lists itself instead.
        selector1.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue, String newValue) {
                if ((oldValue != null) && (newValue != null)) {
                    selectedFunction = newValue;
                    requestSecondarySelectors();
                }
            }
        });

        selector2 = new ChoiceBox<>();
        selector2.setFocusTraversable(false);
        // Every sub list change, including each select(0) from requestSecondarySelectors, reloads
        // the table.
        selector2.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue, String newValue) {
                selectedSubFunct = newValue;
                updateWordList(settings.getEditor());
            }
        });

        HBox buttonBox = new HBox(2);
        buttonBox.setPadding(new Insets(5, 0, 0, 1));
        buttonBox.getChildren().setAll(btnTake);

        lowerToolBox = new HBox(2);
        lowerToolBox.setPadding(new Insets(5, 0, 1, 1));
        lowerToolBox.setStyle("-fx-background-color: " + LOWER_TOOLBOX_BACKGROUND_COLOR);

        searchBox = new HBox(3);
        searchBox.setVisible(false);
        searchBox.setPadding(new Insets(0, 0, 0, 3));

        btnSearch = new GlyphButton(GlyphButton.SEARCH);
        btnSearch.setPadding(new Insets(0, 3, 0, 0));
        // Toggles between list mode and search mode. Leaving search mode reloads the selected
        // list; entering it empties the table and focuses the field.
        btnSearch.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (searchBox.isVisible()) {
                    searchBox.setVisible(false);
                    selectorBox.setVisible(true);
                    btnSearch.setGlyph(GlyphButton.SEARCH);
                    updateWordList(settings.getEditor());
                } else {
                    searchBox.setVisible(true);
                    selectorBox.setVisible(false);
                    tblSemaforList.getItems().clear();
                    btnSearch.setGlyph(GlyphButton.CLOSE);
                    searchField.requestFocus();
                }
            }
        });

        tblSemaforList = new TableView<>();
        tblSemaforList.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tblSemaforList.setPlaceholder(new Label(""));
        tblSemaforList.setStyle("-fx-font-size: " + settings.getFontSize());
        tblSemaforList.setPadding(new Insets(1, 2, 1, 2));

        selectorBox = new HBox(2);
        selectorBox.setPadding(new Insets(3, 0, 5, 2));
        selectorBox.getChildren().addAll(selector1, selector2);

        // Starts disabled; searchWord enables it only when a non-admin query with a known editor
        // returns no rows.
        btnAddWord = new GlyphButton(GlyphButton.ADD);
        btnAddWord.setDisable(true);
        btnAddWord.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                String msg = null;
                try {
                    ReqArgSet args = new ReqArgSet(ReqArgSet.Attrib.SEMA_EDITOR, settings.getEditor());
                    args.add(ReqArgSet.Attrib.SEMA_QUERY, searchField.getText());
                    msg = requester.reqSemaforAdd(args);
                } catch (IOException ex) {
                    serverError(ex);
                }
                // A null reply, whether from the server or from a failed request, is reported as a
                // failed add. A non-null reply is not shown.
                if (msg == null) {
                    msg = "Adding " + searchField.getText() + " to Semafor failed.";
                    Messenger.modalMessage(Messenger.MessageType.INFO, msg, AppData.saved);
                }
                // Re-runs the same query afterwards so a newly added word appears in the table.
                infoboxFontSize = settings.getFontSize();
                searchWord(settings.getEditor());
            }
        });

        searchField = new TextField();
        // Enter runs the search and is consumed so it does not reach other handlers.
        searchField.setOnKeyReleased(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                event.consume();
                searchWord(settings.getEditor());
            }
        });

        searchBox.getChildren().addAll(searchField, btnAddWord);
        searchBox.setAlignment(Pos.CENTER);

        StackPane selectorsAndSearchField = new StackPane(selectorBox, searchBox);
        HBox upperToolBox = new HBox(2, selectorsAndSearchField, btnSearch);
        upperToolBox.setPadding(new Insets(1, 0, 0, 0));
        HBox.setHgrow(searchField, Priority.ALWAYS);
        HBox.setHgrow(selectorsAndSearchField, Priority.ALWAYS);
        upperToolBox.setAlignment(Pos.CENTER);

        lblEditor = new Label();
        lblEditor.setPadding(new Insets(1, 0, 0, 0));

        StackPane editorPane = new StackPane(lblEditor, selEditorName);
        editorPane.setAlignment(Pos.CENTER_LEFT);

        // order of Nodes:
        lowerToolBox.getChildren().addAll(buttonBox, editorPane, btnDeleteWord);

        // Runs on every selection change. It fetches word info for the selected row, shows it,
        // sets the take glyph and decides whether take may be used.
        tblSemaforList.getSelectionModel().selectedItemProperty().addListener(
                (observable, oldValue, newValue) -> {
                    WordTablePropertyRow item = tblSemaforList.getSelectionModel().getSelectedItem();
                    // Clearing the table leaves no selected item, so a null item skips all of
                    // this.
                    if (item != null) {
                        WordTablePropertyRow row = tableData.get(tblSemaforList.getSelectionModel().getSelectedIndex());
                        String entryId = row.idProperty().getValue() + "";
                        String lemmaForm = row.lemmaProperty().getValue();
                        String weight = row.weightProperty().getValue() + "";
                        // Stays empty when the info request fails, which also means the "DDO1"
                        // check below is false.
                        String info = "";
                        try {
                            ReqArgSet args = new ReqArgSet(ReqArgSet.Attrib.SEMA_ID, entryId);
                            args.add(ReqArgSet.Attrib.SEMA_LEMMA, lemmaForm);
                            args.add(ReqArgSet.Attrib.SEMA_WEIGHT, weight);
                            WordInfo wordInfo = requester.reqSemaforWordInfo(args);
                            info = Html.HTML_PREFIX;
                            info += Html.TABLE_PREFIX
                                    + Html.ROW_PREFIX + "entryId" + Html.ROW_INFIX + wordInfo.getLemmaId() + Html.ROW_SUFFIX
                                    + Html.ROW_PREFIX + "Weight" + Html.ROW_INFIX + wordInfo.getFreq() + Html.ROW_SUFFIX
                                    + Html.ROW_PREFIX + "Sources" + Html.ROW_INFIX + wordInfo.getSrcCount() + Html.ROW_SUFFIX
                                    + Html.TABLE_SUFFIX
                                    + wordInfo.getSources() + Html.HTML_SUFFIX;
                        } catch (IOException ex) {
                            serverError(ex);
                        }
                        infoboxFontSize = settings.getFontSize();
                        displayWordInfo(info, infoboxFontSize);
                        tblSemaforList.setStyle("-fx-font-size: " + settings.getFontSize());
                        String editor = tblSemaforList.getSelectionModel().getSelectedItem().editorProperty().getValue();
                        // UNLIKE marks a row the current editor already holds, so pressing take
                        // would release it.
                        if (editor.equals(settings.getEditor())) {
                            btnTake.setGlyph(GlyphButton.UNLIKE);
                        } else {
                            btnTake.setGlyph(GlyphButton.LIKE);
                        }
                        boolean adminMode = false;
                        try {
                            adminMode = requester.reqAdminMode();
                            AppData.setAdminMode(adminMode);
                        } catch (IOException ex) {
                            serverError(ex);
                        }
                        // Admin mode always disables take. Otherwise take is enabled and then the
                        // rules below may disable it again.
                        if (adminMode) {
                            lowerToolBox.setStyle("-fx-background-color: #F69F91;");
                            btnTake.setDisable(true);
                        } else {
                            lowerToolBox.setStyle("-fx-background-color: " + LOWER_TOOLBOX_BACKGROUND_COLOR);
                            btnTake.setDisable(false);
                            // With "DDO1" in the info, a row held by someone else stays takeable
                            // only when its editor is "NN" and the current editor is known.
                            if (info.contains("DDO1")) {
                                if (!editor.equals(settings.getEditor()) && (!editor.equals("NN") || settings.getEditor().equals(AppData.USER_ID_UNKNOWN))) {
                                    btnTake.setDisable(true);
                                }
                            } else if (!editor.equals(settings.getEditor()) && !editor.equals("-") && (!editor.equals("i-DDO"))) {
                                btnTake.setDisable(true);
                            } else if (settings.getEditor().equals(AppData.USER_ID_UNKNOWN)) {
                                btnTake.setDisable(true);
                            }
                        }
                    }
                });

        // Enter on a selected row notifies listeners with LIST_ITEM_ACTIVATED; other keys are
        // ignored.
        tblSemaforList.setOnKeyReleased(event -> {
            switch (event.getCode()) {
                case ENTER:
                    if (tblSemaforList.getSelectionModel().getSelectedItem() != null) {
                        fireActionEvent(ActionType.LIST_ITEM_ACTIVATED);
                    }
                    break;
            }
        });

        colLemma = new TableColumn(AppData.STR_WORD);
        colLemma.setCellValueFactory(new PropertyValueFactory("lemma"));
        colEditor = new TableColumn("Who");
        colEditor.setCellValueFactory(new PropertyValueFactory("editor"));
        colWeight = new TableColumn("Weight");
        colWeight.setCellValueFactory(new PropertyValueFactory("weight"));
        // Weight cells are right-aligned text. Empty cells show nothing, and a null value in a
        // filled cell shows "".
        colWeight.setCellFactory(new Callback<TableColumn, TableCell>() {
            @Override
            public TableCell<WordTableRow, Integer> call(TableColumn column) {
                TableCell cell = new TableCell<WordTableRow, Integer>() {
                    @Override
                    public void updateItem(Integer item, boolean empty) {
                        super.updateItem(item, empty);
                        setText(empty ? null : getString());
                        setGraphic(null);
                    }

                    private String getString() {
                        return getItem() == null ? "" : getItem().toString();
                    }
                };
                cell.setStyle("-fx-alignment: CENTER-RIGHT;");
                return cell;
            }
        });
        // All three max widths share the same factor, so they differ only in the ratio 30 : 7.5 :
        // 12.5, which is 60, 15 and 25 percent of their sum.
        colLemma.setMaxWidth(4.0 * 1024 * 1024 * 1024 * 30);
        colEditor.setMaxWidth(4.0 * 1024 * 1024 * 1024 * 7.5);
        colWeight.setMaxWidth(4.0 * 1024 * 1024 * 1024 * 12.5);
        tblSemaforList.getColumns().addAll(colLemma, colEditor, colWeight);

        tableBox = new VBox(upperToolBox, tblSemaforList, lowerToolBox);
        tableBox.setSpacing(2);
        tableBox.setStyle("-fx-border-width: 0px;");
        tableBox.setPadding(new Insets(0, 1, 0, 1));

        WebView infoBox = new WebView();
        infoBox.setFocusTraversable(false);
        infoBoxHtml = infoBox.getEngine();

        // The table block sits above the HTML info view, each taking half the height at first.
        getItems().addAll(tableBox, infoBox);
        setOrientation(Orientation.VERTICAL);
        setDividerPositions(0.5);
        HBox.setHgrow(tblSemaforList, Priority.ALWAYS);
        VBox.setVgrow(tblSemaforList, Priority.ALWAYS);

        this.requester = requester;
        // From here on the order matters. Editors are loaded and selected first, which fires the
        // editor listener. selectedFunction is then set before the sub lists are requested,
        // because that request sends it.
        requestEditors();
        selEditorName.setItems(editorList);
        String editor = settings.getEditor();
        selEditorName.getSelectionModel().select(editor);
        requestPrimarySelectors();
        selector1.setItems(queryList);
        selector1.getSelectionModel().select(0);
        // Set by hand because selector1's listener skipped the change from null.
        selectedFunction = selector1.getSelectionModel().getSelectedItem();
        requestSecondarySelectors();
        // The sub list items are already set and index 0 already selected by
        // requestSecondarySelectors. These two lines apply the same list and index again.
        selector2.setItems(subCatList);
        selector2.getSelectionModel().select(0);
    }

    /**
     * Reloads the table for the current mode. Search mode re-runs the query; list mode fetches the
     * selected list and sub list. The editor argument is only passed on to searchWord.
     */
    private void updateWordList(String editor) {
        tblSemaforList.getItems().clear();
        ReqArgSet args;
        if (searchBox.isVisible()) {
            searchWord(editor);
        } else {
            // With either selection still null, no request is made and the table stays empty, so
            // take ends up disabled below.
            if ((selectedFunction != null) && (selectedSubFunct != null)) {
                String subList = selectedSubFunct;
                // Some sub list labels are translated before sending: "*" becomes "%", "Today"
                // becomes Time.getDate() and "Yesterday" becomes Time.getYesterday(). Other labels
                // are sent as they are.
                switch (selectedSubFunct) {
                    case ("*"):
                        subList = "%";
                        break;
                    case ("Today"):
                        subList = Time.getDate();
                        break;
                    case ("Yesterday"):
                        subList = Time.getYesterday();
                        break;
                }
                try {
                    args = new ReqArgSet(ReqArgSet.Attrib.WORD_LISTNAME, selectedFunction);
                    args.add(ReqArgSet.Attrib.WORD_SUBLISTNAME, subList);
                    tableData = requester.reqSemaforData(args).toObservableList();
                } catch (IOException ex) {
                    serverError(ex);
                }
                List<TableColumn<WordTablePropertyRow, ?>> sortOrder = new ArrayList<>(tblSemaforList.getSortOrder());
                tblSemaforList.getSortOrder().clear();
                tblSemaforList.setItems(tableData);
                tblSemaforList.getSortOrder().addAll(sortOrder);
            }
            // Applies to list mode only; in search mode searchWord has already set the buttons and
            // the selection.
            if (tblSemaforList.getItems().size() > 0) {
                btnTake.setDisable(false);
                tblSemaforList.getSelectionModel().select(0);
            } else {
                btnTake.setDisable(true);
            }
        }
    }

    /**
     * Falls back to the search field text when the lookup of the selected row throws, for example
     * when no row is selected. The exception message goes to standard error.
     */
    public String getSelectedLemma() {
        String lemma = searchField.getText();
        try {
            lemma = tblSemaforList.getSelectionModel().getSelectedItem().lemmaProperty().getValue();
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        return lemma;
    }

    /**
     * NULL is what getActionType returns once the stored cause has been read.
     */
    public static enum ActionType {

        NULL, LIST_ITEM_ACTIVATED, LOOKED_UP_WORD
    }

}
