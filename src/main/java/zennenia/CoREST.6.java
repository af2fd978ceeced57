package zennenia;
import cmrs.basics.TextWriter;
import cmrs.corest.client.History;
import cmrs.corest.client.Requester;
import cmrs.corest.data.AppData;
import cmrs.corest.data.WordTableRow;
import cmrs.corpus.CorpusDescriptor;
import cmrs.corpus.FreqListItem;
import cmrs.corpus.MatchRegion;
import cmrs.corpus.QueryConverter;
import cmrs.request.ReqArgSet;

import zennenia.components.Action;
import zennenia.components.ActionButton;
import zennenia.components.Animations;
import zennenia.components.AnnotationGUI;
import zennenia.components.FilterFieldArea;
import zennenia.components.InfoViewerGUI;
import zennenia.components.InfoboxGUI;
import zennenia.components.UIConcordance;
import zennenia.components.WordListGUI;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class CoREST extends Application {
    
    private final static Logger LOG = Logger.getLogger(CoREST.class.getName());
    
    private enum InfoType {
        INFO_OVERVIEW,
        INFO_DETAILVIEW,
        INFO_FULL_META,
        INFO_FULL_TEXT,
        INFO_FULL_ATTRIBS
    }
    
    private enum ConcordanceState {
        CONCORDANCE_EXISTS,
        NO_CONCORDANCE
    }
    
    private InfoType visibleKwicInfo = InfoType.INFO_OVERVIEW;
    private boolean isRequesting = true;
    private CorpusDescriptor activeCorpusProperties;
    private WordTableRow allMatchesRow;
    private final MetaData metadata = new MetaData();
    
    private static History history;
    private static Requester requester;
    
    private ActionButton searchButton;
    private CheckBox useFilterCheck;
    private ChoiceBox<String> corpusSelector;
    private FilterFieldArea filterControls;
    private TabPane tabsLists;
    private TextField cqpQueryField;
    private InfoViewerGUI multiInfoBox;
    private InfoboxGUI uiMetadata;
    private InfoboxGUI uiContext;
    private InfoboxGUI uiAttribs;
    private WordListGUI uiSearchList;
    private WordListGUI uiResultList;
    private WordListGUI uiTagList;
    private UIConcordance uiConcordance;
    private Tab matchTab;
    private AnnotationGUI annotationView;
    
    private void onQueryFieldAction(ActionEvent t) {
        cqpQueryField.setStyle("-fx-control-inner-background: #FFFFFF;");
        if(!cqpQueryField.getText().equals("") && (cqpQueryField.isFocused() || filterControls.isFilterFocused())) {
            qu_Corpus(true);
        }
    }
    
    private void onUseFilterToggled(ActionEvent t) {
        setFiltersVisible(useFilterCheck.isSelected());
        qu_Corpus(true);
    }
    
    private void onSearchDefaultChanged(ObservableValue arg0, Boolean oldPropertyValue, Boolean newPropertyValue) {
        searchButton.setDefaultButton(newPropertyValue);
    }
    
    private void onQueryFieldKeyTyped(KeyEvent ke) {
        cqpQueryField.setStyle("-fx-control-inner-background: #FFFFFF;");
    }
    
    private void onFilterAction(ActionEvent event) {
        Action.EventType action = filterControls.action.getActionType();
        switch(action) {
            case FILTER_FOCUS_GAINED: {
                searchButton.setDefaultButton(true);
                break;
            }
            case FILTER_FOCUS_LOST: {
                searchButton.setDefaultButton(false);
                break;
            }
        }
    }
    
    private void onShowSettings(ActionEvent t) {
        showSettingsAndLog();
    }
    
    private static void saveCorpusDialog(Stage stage, ActionEvent t) {
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("COR files (*.cor)", "*.cor");
        fileChooser.getExtensionFilters().add(extFilter);
        File file = fileChooser.showSaveDialog(stage);
        if(file != null) {
            AppData.saved.save(file.getPath());
        }
    }
    
    private void openCorpusDialog(Stage stage, ActionEvent t) {
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("COR files (*.cor)", "*.cor");
        fileChooser.getExtensionFilters().add(extFilter);
        File file = fileChooser.showOpenDialog(stage);
        if(file != null) {
            corpusSelector.getSelectionModel().select(AppData.saved.getMainCorpus());
            AppData.saved.load(file.getPath());
            this.showApplicationPane();
        }
    }
    
    private void onMetadataAction(ActionEvent event) {
        Action.EventType action = uiMetadata.action.getActionType();
        LOG.log(Level.INFO, ">>>ActionEvent {0} from uiMetadata<<<", action.toString());
        switch(action) {
            case SHOW_FULL_INFO: {
                LOG.info("=> SHOW FULL VIEW INFO");
                conc_DisplayLineInfo(InfoType.INFO_FULL_META, ConcordanceState.CONCORDANCE_EXISTS);
                break;
            }
        }
    }
    
    private void onContextAction(ActionEvent event) {
        Action.EventType action = uiContext.action.getActionType();
        LOG.log(Level.INFO, ">>>ActionEvent {0} from uiContext<<<", action.toString());
        switch(action) {
            case SHOW_FULL_INFO: {
                LOG.info("=> SHOW FULL VIEW INFO");
                conc_DisplayLineInfo(InfoType.INFO_FULL_TEXT, ConcordanceState.CONCORDANCE_EXISTS);
                break;
            }
            case CONTEXT_TEXT_SELECTED: {
                copyCitation(uiContext.getSelection(), metadata.getCtbId(), metadata.getDdoTextInfo());
                break;
            }
        }
    }
    
    private void onAttribsAction(ActionEvent event) {
        Action.EventType action = uiAttribs.action.getActionType();
        LOG.log(Level.INFO, ">>>ActionEvent {0} from uiAttribs<<<", action.toString());
        switch(action) {
            case SHOW_FULL_INFO: {
                LOG.info("=> SHOW FULL VIEW INFO");
                conc_DisplayLineInfo(InfoType.INFO_FULL_ATTRIBS, ConcordanceState.CONCORDANCE_EXISTS);
                break;
            }
        }
    }
    
    private void onAnnotationAction(ActionEvent event) {
        LOG.info(">>>ActionEvent from annotationBox<<<");
        switch(annotationView.getActionType()) {
            case ADD_TAG: {
                uiConcordance.addTagMarkToCurrentRow();
                if(tabsLists.getSelectionModel().getSelectedIndex() == 2) {
                    uiTagList.addListItem(annotationView.getTag());
                }
                break;
            }
            case PUT_FOCUS: {
                uiConcordance.focus();
                break;
            }
            case REMOVE_QUICKTAG: {
                if(tabsLists.getSelectionModel().getSelectedIndex() == 2) {
                    uiTagList.removeListItem(annotationView.getTag());
                }
                break;
            }
            case REMOVE_TAG: {
                if(tabsLists.getSelectionModel().getSelectedIndex() == 2) {
                    uiTagList.removeListItem(annotationView.getTag());
                }
                uiConcordance.removeTagMarkFromCurrentRow();
                break;
            }
        }
    }
    
    private void onLineInfoRefresh(ActionEvent t) {
        uiConcordance.setLineInx(uiConcordance.getLineInx());
        conc_DisplayLineInfo(InfoType.INFO_OVERVIEW, ConcordanceState.CONCORDANCE_EXISTS);
    }
    
    private void onExportCitation(ActionEvent t) {
        Animations.bounce(multiInfoBox.btnExportCitation);
        copyCitation(multiInfoBox.getSelectedText(), multiInfoBox.getTextId(), multiInfoBox.getSpecialInfo());
    }
    
    private void saveConcordanceDialog(Stage stage, ActionEvent t) {
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("COR files (*.cor)", "*.cor");
        fileChooser.getExtensionFilters().add(extFilter);
        File file = fileChooser.showSaveDialog(stage);
        if(file != null) {
            uiConcordance.saveConcordance("2021");
        }
    }
    
    private void saveConcordanceDialogAlt(Stage stage, ActionEvent t) {
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("COR files (*.cor)", "*.cor");
        fileChooser.getExtensionFilters().add(extFilter);
        File file = fileChooser.showSaveDialog(stage);
        if(file != null) {
            uiConcordance.saveConcordance("2021");
        }
    }
    
    private void loadConcordanceDialog(Stage stage, ActionEvent t) {
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("COR files (*.cor)", "*.cor");
        fileChooser.getExtensionFilters().add(extFilter);
        File file = fileChooser.showOpenDialog(stage);
        if(file != null) {
            uiConcordance.loadConcordance(file.getPath());
        }
    }
    
    private void onConcordanceAction(ActionEvent event) {
        Action.EventType action = UIConcordance.action.getActionType();
        LOG.log(Level.INFO, ">>>ActionEvent {0} from uiConcordance<<<", action.toString());
        FreqListItem flItem;
        switch(action) {
            case CONC_NULL: {
                LOG.info("=> NULL EVENT IGNORED");
                break;
            }
            case CONC_SEARCH_ERROR: {
                cqpQueryField.setStyle("-fx-control-inner-background: #F69F91;");
                cqpQueryField.selectAll();
                break;
            }
            case CONC_SEARCH_OK: {
                LOG.info("=> ADD QUERY TO HISTORY");
                uiResultList.deleteContent();
                allMatchesRow = new WordTableRow(" " + AppData.saved.getSimpleQuery(),
                        10000, new MatchRegion(0L, uiConcordance.getReducedConcSize()-1L));
                uiResultList.addRow(allMatchesRow);
                break;
            }
            case CONC_ADD_ROW: {
                flItem = uiConcordance.getNextMatchListItem();
                LOG.log(Level.INFO, "=> ADD ROW TO FREQUENCY LIST: {0}", flItem.getMatch());
                uiResultList.addRow(new WordTableRow(flItem.getMatch(), flItem.getFreq(), flItem.getPointer()));
                break;
            }
            case CONC_SORT: {
                LOG.info("=> SORT FREQUENCY LIST");
                uiResultList.sortByWordAsc();
                uiResultList.selectWord(allMatchesRow.getWord());
                if(uiSearchList.getFunction().equals("My Queries")) {
                    uiSearchList.addListItem(cqpQueryField.getText().trim());
                }
                uiSearchList.selectWord(cqpQueryField.getText().trim());
                matchTab.setDisable(uiConcordance.getConcSize() == 0);
                break;
            }
            case CONC_REFRESH_LINE: {
                LOG.info("=> DISPLAY CONCORDANCE LINE INFO");
                conc_DisplayLineInfo(visibleKwicInfo, ConcordanceState.CONCORDANCE_EXISTS);
                break;
            }
            case CONC_THREAD_STARTED: {
                LOG.info("=> SHOW PROGRESS INDICATOR");
                searchButton.setSpinning(true);
                break;
            }
            case CONC_THREAD_ENDED: {
                LOG.info("=> HIDE PROGRESS INDICATOR & SELECT QUERY");
                searchButton.setSpinning(false);
                cqpQueryField.selectAll();
                uiTagList.deleteContent();
                uiTagList.triggerFunction();
                if(uiConcordance.getConcSize() > 0) {
                    history.addItem(AppData.saved.getMainCorpus(), cqpQueryField.getText().trim());
                }
                break;
            }
            case CONC_TRIGGER_FREQUENCY: {
                LOG.info("=> CONCORDANCE WITHOUT FREQUENCY LIST");
                qu_SingleConcNoFreq(AppData.saved.getCqpQuery());
                uiResultList.selectWord(allMatchesRow.getWord());
                break;
            }
            case CONC_UPDATE_SEARCHLIST: {
                LOG.info("=> UPDATE ANNOTATION LIST (IF VISIBLE)");
                if(tabsLists.getSelectionModel().isSelected(2)) {
                    uiTagList.addListItem(annotationView.getQuickTag().replace("*", ""));
                    uiTagList.removeListItem(uiConcordance.getReplacedQuickTag().replace("*", ""));
                }
                break;
            }
        }
    }
    
    private void onKeyShortcut(KeyEvent t) {
        if(t.isShortcutDown()){
            switch(t.getCode()) {
                case L: {
                    cqpQueryField.selectAll();
                    cqpQueryField.requestFocus();
                    break;
                }
                case T: {
                    AnnotationGUI.setFocus();
                    break;
                }
            }
        }
    }
    
    private void onResultListAction(Stage stage, ActionEvent event) {
        Action.EventType action = uiResultList.action.getActionType();
        LOG.log(Level.INFO, ">>>ActionEvent {0} from uiResultList<<<", action.toString());
        switch(action) {
            case RUN_LIST_SAVE: {
                FileChooser fileChooser = new FileChooser();
                FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Text files (*.txt)", "*.txt");
                fileChooser.getExtensionFilters().add(extFilter);
                File file = fileChooser.showSaveDialog(stage);
                if(file != null) {
                    TextWriter writer = new TextWriter(file.getPath());
                    writer.write(uiResultList.getListContents());
                    writer.close();
                }
                break;
            }
            case RUN_FUNCTION: {
                switch(uiResultList.getFunction()) {
                    case "Matches": {
                        if(isRequesting) {
                            break;
                        }
                        else {
                            LOG.info("Matches");
                            uiResultList.deleteContent();
                            uiResultList.setSubFunctionVisible(false);
                            uiConcordance.newConcordance(true, "");
                            break;
                        }
                    }
                    case "Collocations": {
                        if(isRequesting) {
                            break;
                        }
                        else {
                            LOG.info("Collocations");
                            uiResultList.setSubFunctionVisible(true);
                            if(uiResultList.getSubfunction() == null) {
                                uiResultList.selectSubfunction(0);
                            }
                            else {
                                uiResultList.triggerSubfunction();
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case RUN_SUBFUNCTION: {
                LOG.info("   RUN_SUBFUNCTION");
                // Fetches the context statistics off the UI thread and fills the result list afterwards
                Task<Void> contextStatTask = new Task<Void>() {
                    @Override protected Void call() throws Exception {
                        String freqReqType = "";
                        switch(uiResultList.getSubfunction()) {
                            case "Left": {
                                freqReqType = "frequency left";
                                break;
                            }
                            case "Log-L": {
                                freqReqType = "salience left";
                                break;
                            }
                            case "Right": {
                                freqReqType = "frequency right";
                                break;
                            }
                            case "Log-R": {
                                freqReqType = "salience right";
                                break;
                            }
                        }
                        ReqArgSet args = new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, AppData.saved.getCorpus());
                        args.add(ReqArgSet.Attrib.CORP_QUERY, AppData.saved.getCqpQuery());
                        args.add(ReqArgSet.Attrib.WORD_LISTTYPE, freqReqType);
                        try {
                            AppData.frequencies = requester.reqContextFreqs(args);
                        }
                        catch(IOException ex) {
                            serverError(ex);
                        }
                        Platform.runLater(() -> {
                            while(AppData.frequencies.hasNextItem()) {
                                FreqListItem flItem = AppData.frequencies.getNextItem();
                                if(flItem.getFreq() > 0) {
                                    uiResultList.addRow(new WordTableRow(flItem.getMatch(), flItem.getFreq(), flItem.getPointer()));
                                }
                            }
                            searchButton.setSpinning(false);
                        });
                        isRequesting = false;
                        return null;
                    }
                };
                Thread thread = new Thread(contextStatTask);
                thread.setDaemon(false);
                if(!isRequesting) {
                    isRequesting = true;
                    searchButton.setSpinning(true);
                    thread.start();
                }
                break;
            }
            case RUN_MATCH: {
                switch(uiResultList.getFunction()) {
                    case "Collocations":
                    if(isRequesting) {
                        break;
                    }
                    else {
                        String query = " " + AppData.saved.getCqpQuery() + " ";
                        String selection = " \"" + uiResultList.getSelectedWord()+ "\" ";
                        switch(uiResultList.getSubfunction()) {
                            case "Left": {
                                query = selection + "[]?" + query;
                                break;
                            }
                            case "Log-L": {
                                query = selection + "[]?" + query;
                                break;
                            }
                            case "Log-R": {
                                query += "[]?" + selection;
                                break;
                            }
                            case "Right": {
                                query += "[]?" + selection;
                                break;
                            }
                        }
                        qu_SingleConcNoFreq(query);
                        break;
                    }
                    case "Matches": {
                        if(isRequesting) {
                            break;
                        }
                        else {
                            if(uiResultList.getSelectedRow().equals(allMatchesRow)) {
                                String q = allMatchesRow.getWord().trim();
                                cqpQueryField.setText(q);
                                String cqpQuery = QueryConverter.toCqp(q, activeCorpusProperties.getHasSimpleOrtho());
                                qu_SingleConcAndFreq(cqpQuery);
                            }
                            else {
                                if(uiConcordance.sortMode_IsMatch()) {
                                    uiConcordance.jumpToPosition(uiResultList.getSelectedStartPos());
                                    conc_DisplayLineInfo(visibleKwicInfo, ConcordanceState.CONCORDANCE_EXISTS);
                                }
                                else {
                                    Messenger.modalMessage(Messenger.MessageType.SORT_CONC, AppData.saved);
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
            default: {
                LOG.info("=> Event ignored!");
                break;
            }
        }
    }
}
