package zennenia;

import cmrs.basics.Output;
import cmrs.corest.client.History;
import cmrs.corest.client.Requester;
import cmrs.corest.data.AppData;
import cmrs.corest.data.WordTableRow;
import cmrs.corpus.Corpora;
import cmrs.corpus.CorpusDescriptor;
import cmrs.corpus.FreqList;
import cmrs.corpus.FreqListItem;
import cmrs.corpus.PositionMap;
import cmrs.corpus.QueryConverter;
import cmrs.request.PosMapReqArg;
import cmrs.request.ReqArgSet;

import zennenia.components.Action;
import zennenia.components.ActionButton;
import zennenia.components.AnnotationGUI;
import zennenia.components.SettingsAndLogGUI;
import zennenia.components.UIConcordance;
import zennenia.components.UISemafor;
import zennenia.components.UIWord2DictWeb;
import zennenia.components.WordListGUI;
import java.io.IOException;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.stage.WindowEvent;

public class CoREST extends Application {

    private static final Logger LOG = Logger.getLogger(CoREST.class.getName());

    private final static AppData.Edition APP_EDITION = AppData.Edition.STANDARD;
    private final static AppData.Server APP_SERVER = AppData.Server.PUBLIC;
    private static final AppData.Type APP_STATUS = AppData.Type.PRODUCTION;

    private boolean isRequesting = true;

    private ObservableList<String> corpusNames;
    private CorpusDescriptor activeCorpusProperties;
    private Corpora availableCorporaProperties;

    private static History history;
    private static Requester requester;

    private ActionButton searchButton;
    private ChoiceBox<String> corpusSelector;
    private TabPane tabsLists;
    private TextField cqpQueryField;
    private WordListGUI uiSearchList;
    private WordListGUI uiTagList;
    private UISemafor uiSemafor;
    private UIConcordance uiConcordance;
    private UIWord2DictWeb uiWord2Dict;
    private Tab concTab, word2DictTab, dictTab;
    private SettingsAndLogGUI uiSettings;
    private AnnotationGUI annotationView;

    private enum InfoType {
        INFO_OVERVIEW, INFO_DETAILVIEW, INFO_FULL_META, INFO_FULL_TEXT, INFO_FULL_ATTRIBS
    }

    private enum ConcordanceState {
        CONCORDANCE_EXISTS, NO_CONCORDANCE
    }

    private enum QueryAction {
        SINGLECORPUS, MULTICORPUS
    }

    private void onSearchListAction(ActionEvent event) {
        Action.EventType action = uiSearchList.action.getActionType();
        LOG.log(Level.INFO, ">>>ActionEvent {0} from uiSearchList<<<", action.toString());
        String funct;
        switch (action) {
            case WORD_SELECT: // Select word in search list
                searchButton.setDefaultButton(true);
                AppData.saved.setSimpleQuery(uiSearchList.getSelectedWord());
                funct = uiSearchList.getFunction();
                switch (funct) {
                    case "My Queries": // My Queries => show concordance
                        cqpQueryField.setText(uiSearchList.getSelectedWord());
                        concTab.setText("Concordance");
                        qu_Corpus(true);
                        break;
                    default: // other lists => search for that word
                        cqpQueryField.setText("%" + uiSearchList.getSelectedWord());
                        concTab.setText("Concordance");
                        qu_Corpus(true);
                        break;
                }
                break;

            case FUNCTION_SELECT: // Select function in search list
                funct = uiSearchList.getFunction();
                LOG.log(Level.INFO, "FUNCTION SELECTED: {0}", funct);
                switch (funct) {
                    case "My Queries":
                        uiSearchList.setSubFunctionVisible(false);
                        uiSearchList.setList(history.getHistory(AppData.saved.getMainCorpus()));
                        break;
                    default:
                        uiSearchList.setSubFunctionVisible(true);
                        requestSalienceFeatures(funct, AppData.saved.getMainCorpus());
                        break;
                }
                break;

            case SUBFUNCTION_SELECT: // Select sub-function in search list
                String subf = uiSearchList.getSubfunction();
                if (!subf.equals("")) {
                    LOG.log(Level.INFO, "Run salience on: {0}", subf);
                    ReqArgSet args = new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, AppData.saved.getMainCorpus());
                    args.add(ReqArgSet.Attrib.WORD_LISTNAME, uiSearchList.getFunction());
                    args.add(ReqArgSet.Attrib.WORD_SUBLISTNAME, subf);
                    try {
                        FreqList salientWords = requester.reqLists(args);
                        while (salientWords.hasNextItem()) {
                            FreqListItem flItem = salientWords.getNextItem();
                            uiSearchList.addRow(new WordTableRow(flItem.getMatch(), flItem.getFreq(), flItem.getPointer()));
                            LOG.info(flItem.getMatch());
                        }
                    } catch (IOException ex) {
                        serverError(ex);
                    }
                }
                break;

            default:
                LOG.info("=> Event ignored!");
                break;
        }
    }

    private void onTagListAction(ActionEvent event) {
        LOG.info(">>>ActionEvent from uiTagList<<<");
        switch (uiTagList.action.getActionType()) {
            case TAG_DELETE: // remove a tag from annotations database
                AnnotationGUI.annotations.removeTag(AppData.saved.getCorpus(), uiTagList.getSelectedWord(),
                        AppData.saved.getCqpQuery());
                break;
            case FUNCTION_SELECT: // list corpus or concordance tags
                uiTagList.setColumnNames("Tag", "Count");
                ObservableList<WordTableRow> rowList;
                switch (uiTagList.getFunction()) {
                    case "KWIC":
                        rowList = AnnotationGUI.annotations.getConcordanceTags(AppData.saved.getCorpus(),
                                AppData.saved.getCqpQuery());
                        uiTagList.tableData.setAll(rowList);
                        break;
                    case "Corpus":
                        rowList = AnnotationGUI.annotations.getCorpusTags(AppData.saved.getCorpus());
                        uiTagList.tableData.setAll(rowList);
                        break;
                }
                break;
            case TAG_DELETE_ALL: // remove all displayed tags for this corpus or concordance
                conc_Delete();
                break;
            case WORD_SELECT: // a tag has been selected, show instances
                conc_DisplayTags();
                break;
        }
    }

    private void onSemaforAction(ActionEvent event) {
        UISemafor.ActionType action = uiSemafor.getActionType();
        LOG.log(Level.INFO, ">>>ActionEvent {0} from uiSemafor<<<", action.toString());
        switch (action) {
            case SEMAFOR_LEMMA_SELECT:
                searchButton.setDefaultButton(true);
                AppData.saved.setSimpleQuery(uiSemafor.getSelectedLemma());
                cqpQueryField.setText("%" + uiSemafor.getSelectedLemma());
                qu_Corpus(false);
                break;
            case CORPUS_INFO:
                tabsLists.getSelectionModel().select(dictTab);
                break;
            default:
                LOG.info("=> Event ignored!");
        }
    }

    private void onTabChanged(ObservableValue observable, Tab fromTab, Tab toTab) {
        if (APP_EDITION == AppData.Edition.DSL) {
            // DSL only
            if (toTab == word2DictTab) {
                uiWord2Dict.selectSearchTab();
            }
        }
    }

    private void onSettingsAction(ActionEvent event) {
        LOG.info(">>>ActionEvent from uiSettings<<<");
        switch (uiSettings.getActionType()) {
            case AMBIGUITY_SELECT: // from settings and log
                uiConcordance.focus();
                break;
            case CACHE_CLEAR:
                requester.emptyCache();
                uiSettings.console.appendText("CACHE CLEARED - ");
                logCacheSize();
                break;
            case HISTORY_CLEAR:
                history.deleteAll(AppData.saved.getMainCorpus());
                // if searchlist is current => empty list
                if (uiSearchList.getFunction().equals("My Queries")) {
                    uiSearchList.deleteContent();
                    uiSettings.console.appendText("HISTORY DELETED\n");
                }
                break;
            case CLOSE:
                hideSettingsAndLog();
                break;
            case CHOICE_FONTSIZE: // from settings and log
                ui_SetFontSize(uiSettings.getFontSize());
                break;
            case ADMIN_ON:
                try {
                    boolean succes = requester.reqAdminOn();
                    uiSettings.console.appendText("CHECKING SERVER: Admin Mode: ");
                    succes = requester.reqAdminMode();
                    uiSettings.console.appendText(succes + "\n");
                } catch (IOException ex) {
                    serverError(ex);
                }
                break;
            case ADMIN_OFF:
                try {
                    boolean succes = requester.reqAdminOff();
                    uiSettings.console.appendText("CHECKING SERVER: Admin Mode: ");
                    succes = requester.reqAdminMode();
                    uiSettings.console.appendText(succes + "\n");
                } catch (IOException ex) {
                    serverError(ex);
                }
                break;
        }
    }

    /**
     * event fires when closing the window and saves the settings
     *
     * @param we the event object
     */
    private void onCloseRequest(WindowEvent we) {
        // <editor-fold desc="activity log">
        LOG.log(Level.INFO, "EVENT: {0}\nCLOSING & SAVING PREFERENCES", we.toString());
        // </editor-fold>
        // Save to settings:
        AppData.saved.setCqpQuery(QueryConverter.toCqp(AppData.saved.getSimpleQuery(), activeCorpusProperties.getHasSimpleOrtho()));

        int tabInx = tabsLists.getSelectionModel().getSelectedIndex();
        if (tabInx == 1) {
            tabInx = 0;
        }
        AppData.saved.setSelectedWordListTab(tabInx);
        AppData.saved.save();
    }

    /**
     * event fires when opening the window
     * 
     * Checks if server and client are compatible,
     * then gets the corpus list from the server and checks the corpus versions
     *
     * @param we the event object
     */
    private void onShowRequest(WindowEvent we) {
        // <editor-fold desc="activity log">
        LOG.log(Level.INFO, "EVENT: {0}", we.toString());
        // </editor-fold>

        isRequesting = true;

        uiSettings.console.appendText("Server version ");
        String serverVersion = testServerCompatibility();
        uiSettings.console.appendText(serverVersion + "\n");
        uiSettings.console.appendText("Server is " + APP_SERVER.toString() + "\n");
        if (serverVersion.equals("Unknown")){
          
            // WARNING 
            Messenger.modalMessage(Messenger.MessageType.NO_SERVER, AppData.saved);
        }
 
        if (!serverVersion.split("#")[0].equals(AppData.getNeedsServerVersion())) {
            uiSettings.console.appendText("PROBLEM: Client version incompatible with server.\n"
                    + " CoREST will quit now.\n");
            Messenger.modalMessage(Messenger.MessageType.NO_SERVER_COMPATIBILITY, AppData.saved);
        } else {
            // === server compatible
            if (!serverVersion.equals(AppData.getServerBuild())) {
                AppData.setServerBuild(serverVersion);
                if (!AppData.saved.createdNewSettingsFile()) {
                    // Server has been updated 
                    // but this is not a new installation -> remove the old
                    // settings file and reset the app data
                    AppData.saved.delete();
                    // and re-init the app data
                    AppData.init(APP_EDITION, APP_SERVER, APP_STATUS,
                            "2021", "2021-03-01", "2020.0", true);
                    requester.emptyCache();
                    Messenger.modalMessage(Messenger.MessageType.SERVER_UPDATE, AppData.saved);
                }
            } else {
                uiSettings.console.appendText("Client version compatible with server\n");
            }
        }

        logCacheSize();

        // Get corpus list from server
        uiSettings.console.appendText("\nChecking corpus versions:\n");
        requestCorpusList(); // fills availableCorporaProperties

        corpusNames = FXCollections.observableArrayList();
        // copy the data model to data view
        isRequesting = true;
        for (int i = 0; i < availableCorporaProperties.size(); i++) {
            LOG.log(Level.INFO, "Checking corpus #{0}: ", i);
            CorpusDescriptor infoItem = availableCorporaProperties.getItem(i);
            if (infoItem.getIsActive(AppData.getEdition())) {
                String corpusItem = availableCorporaProperties.getItem(i).getCorpusName();
                uiSettings.console.appendText(" * " + corpusItem + " – version ");
                corpusNames.add(corpusItem);
                String knownVersion = AnnotationGUI.annotations.getVersion(corpusItem);
                String thisVersion = availableCorporaProperties.getItem(i).getVersion();
                if (knownVersion.equals("")) {
                    AnnotationGUI.annotations.setVersion(corpusItem, thisVersion);
                    knownVersion = thisVersion;
                }
                uiSettings.console.appendText(knownVersion);

                if (!thisVersion.equals(knownVersion)) {
                    uiSettings.console.appendText(" => " + thisVersion);
                    // WARNING
                    Messenger.modalMessage("New version of '" + corpusItem + "'\n"
                            + "Your annotations will be updated.", AppData.saved);
                    try {
                        PositionMap pm = requester.reqPositionMap(new PosMapReqArg(corpusItem, knownVersion, thisVersion,
                                annotationView.getCorpusAnnotationPositions(corpusItem)));
                        AnnotationGUI.annotations.updateToNewVersion(corpusItem, pm);
                        AnnotationGUI.annotations.setVersion(corpusItem, thisVersion);
                    } catch (IOException ex) {
                        serverError(ex);
                    }
                    // WARNING
                    Messenger.modalMessage("Finished updating.", AppData.saved);
                    requester.emptyCache();
                    logCacheSize();
                }
                uiSettings.console.appendText(" – " + Output.format("###,###,###", availableCorporaProperties.getItem(i).getSizeInTokens()) + " tokens\n");
            }
        }
        uiSettings.console.appendText("\n");
        corpusSelector.setItems(corpusNames.sorted(Comparator.comparing(String::toString)));
        LOG.log(Level.INFO, "CORPUS LIST: \n{0}", corpusNames.toString());

        // main pane to front
        hideSettingsAndLog();
        isRequesting = false;
        showApplicationPane();
    }
}
