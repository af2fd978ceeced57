package zennenia;

import cmrs.basics.Output;
import cmrs.corest.client.History;
import cmrs.corest.client.Requester;
import cmrs.corest.data.AppData;
import cmrs.corest.data.WordTableRow;
import cmrs.corpus.AttribTokens;
import cmrs.corpus.Corpora;
import cmrs.corpus.CorpusDescriptor;
import cmrs.corpus.DistriMatches;
import cmrs.corpus.FreqList;
import cmrs.corpus.QueryConverter;
import cmrs.request.ReqArgSet;
import zennenia.components.ActionButton;
import zennenia.components.AnnotationGUI;
import zennenia.components.FilterFieldArea;
import zennenia.components.GUIDistributionChart;
import zennenia.components.InfoViewerGUI;
import zennenia.components.InfoboxGUI;
import zennenia.components.SettingsAndLogGUI;
import zennenia.components.UIConcordance;
import zennenia.components.UISemafor;
import zennenia.components.UIWebTab;
import zennenia.components.UIWord2DictWeb;
import zennenia.components.WordListGUI;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class CoREST extends Application {

    private enum ConcordanceState {
        CONCORDANCE_EXISTS,
        NO_CONCORDANCE
    }

    private enum InfoType {
        INFO_OVERVIEW,
        INFO_DETAILVIEW,
        INFO_FULL_META,
        INFO_FULL_TEXT,
        INFO_FULL_ATTRIBS
    }

    private enum QueryAction {
        SINGLECORPUS,
        MULTICORPUS
    }
    
    private static final Logger LOG = Logger.getLogger(CoREST.class.getName());

    private static final AppData.Edition APP_EDITION = AppData.Edition.STANDARD;
   
    private static final AppData.Server APP_SERVER = AppData.Server.PUBLIC;
    
    /**
     * APP_STATUS tells whether the application runs in development 
     * or in production mode.
     */
    private static final AppData.Type APP_STATUS = AppData.Type.PRODUCTION;
    
    private static final String APP_VERSION = "2021";
    
    private static final String APP_VERSION_INFO = "2021-03-01";
    /**
     * The server version that the GUI needs.
     */
    private static final String APP_NEEDS_SERVER_VERSION = "2020.0";
    
    private final int maxFilterFields = 6;
    
    private InfoType visibleKwicInfo = InfoType.INFO_OVERVIEW;
    
    private boolean isRequesting = true;
    
    private ObservableList<String> corpusNames;
    
    private CorpusDescriptor activeCorpusProperties;
    
    private Corpora availableCorporaProperties;
    
    private WordTableRow allMatchesRow;
    
    /** The current sentence to show */
    private AttribTokens taggedSentence;
    
    FreqList distributionList;
    
    private DistriMatches distributedMatches;

    private final MetaData metadata = new MetaData();
    
    private static History history;
    
    private static Requester requester;
    
    private Scene scene;
    
    private ActionButton searchButton; 
    
    private CheckBox useFilterCheck;
    
    private ChoiceBox<String> corpusSelector;
    
    private FilterFieldArea filterControls;
    
    private SplitPane concModePane;
    
    private SplitPane kwicSplitPane;
    
    private SplitPane kwicOverviewSplitPane;
    
    private StackPane kwicInfoStackPane;
    
    private TabPane tabsLists;
    
    private TabPane tabsConcAndMore;
    
    private TextField cqpQueryField;
    
    private Tooltip ttCorpusSize;

    private VBox applicationArea;
    
    private InfoViewerGUI multiInfoBox;
    
    private InfoboxGUI uiMetadata;
    
    private InfoboxGUI uiContext;
    
    private InfoboxGUI uiAttribs;
    
    /**
     * The UI for showing the searchlists of the functions 
     * with regard to the current corpus.
     */
    private WordListGUI uiSearchList;
    
    /**
     * The UI for showing the results of a search operation.
     */
    private WordListGUI uiResultList;
    
    private WordListGUI uiTagList;
    
    private UISemafor uiSemafor;
    
    private UIConcordance uiConcordance;
    
    private UIWord2DictWeb uiWord2Dict;
    
    private UIWebTab uiDDOWeb;
    
    private GUIDistributionChart uiChart;
    
    private Tab concTab;
    
    private Tab distributionTab;
    
    private Tab word2DictTab;
    
    private Tab ddoWebTab;
    
    private Tab dictTab;
    
    private SettingsAndLogGUI uiSettings;
    
    private Tab matchTab;
    
    private AnnotationGUI annotationView;
    
    /**
     * Sets the font size of the main controls; zero selects the
     * default size.
     * @param fs the font size
     */
    private void ui_SetFontSize(int fs) {
        if (fs == 0) {
            fs = 13;
        }
        LOG.log(Level.INFO, "Setting FontSize to {0}", fs);
        AppData.saved.setFontSize(fs);
        uiConcordance.setFontSize(fs);
        uiResultList.setFontSize(fs);
        uiSearchList.setFontSize(fs);
        uiTagList.setFontSize(fs);
        cqpQueryField.setStyle("-fx-font-size: " + fs);
        filterControls.setFontSize(fs);
    }
    
    /**
     * Constructs the scene
     * @param root a vessel for a wide range of subcomponents
     */
    private void init_scene(StackPane root) {
        scene = new Scene(root);
    }
    /**
     * The Search button and event handler
     */
    private void init_searchButton(){
        searchButton = new ActionButton();
        
        searchButton.button.setOnAction((ActionEvent event) -> _lambda$0(event));
    }
    /**
     * Check box to apply the filter settings to the searches
     */
    private void init_useFilterCheck() {
        useFilterCheck = new CheckBox("Filter");
        useFilterCheck.setMinWidth(60);
        useFilterCheck.setFocusTraversable(false);
        useFilterCheck.setTranslateY(3);
        useFilterCheck.setTranslateX(2);
        useFilterCheck.setOnAction((ActionEvent event) -> _lambda$1(event));
    }
    /**
     * The corpus selector; selecting a corpus configures the GUI
     * for that corpus.
     */
    private void init_corpusSelector() {
        corpusSelector = new ChoiceBox<>();
        ttCorpusSize = new Tooltip("0");
        corpusSelector.setTooltip(ttCorpusSize);
        corpusSelector.setMinWidth(150);
        corpusSelector.setPrefWidth(150);
        corpusSelector.setMaxWidth(150);
        
        corpusSelector.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String unselectedCorpus,
                String selectedCorpus)
            {
                LOG.info("CORPUS SELECTOR ACTIVATED");
                // no selection is possible while a request is running
                if (!isRequesting) {
                    isRequesting = true;
                    LOG.log(Level.INFO, 
                        "NEW CORPUS SELECTED: {0} \u2013 OLD CORPUS WAS: {1}", 
                        new Object[] {selectedCorpus, unselectedCorpus});

                    // save selected corpus
                    AppData.saved.setCorpus(selectedCorpus, "");

                    //garbage collection
                    conc_Delete();
                    uiChart.clearCharts();
                    tabsLists.getSelectionModel().select(0);

                    //get the available filter attributes for the selected Corpus
                    requestFilterAttributes(selectedCorpus);
                    //activate searchbar
                    cqpQueryField.setVisible(true);
                    cqpQueryField.requestFocus();
                    // get a ptr to related corpusProperties
                    activeCorpusProperties = availableCorporaProperties.getItem(selectedCorpus);
                    LOG.info(activeCorpusProperties.getInfo());

                    // clear Results
                    uiResultList.deleteContent();

                    // load selected corpus’s history
                    uiSearchList.setList(history.getHistory(selectedCorpus));
                    uiSearchList.clearFunctions();
                    uiSearchList.addDefaultFunction("My Queries");

                    boolean hasCardView = 
                        activeCorpusProperties.getHasCardView(AppData.getEdition());
                    LOG.log(Level.INFO, "HAS CARD VIEW: {0}", hasCardView);
                    multiInfoBox.configEdition(AppData.getEdition(), hasCardView);

                    AppData.saved.setCorpusSize(activeCorpusProperties.getSizeInTokens());
                    ttCorpusSize.setText("Size: " 
                        + Output.format("###,###,###", AppData.saved.getCorpusSize()) + " tokens");
                    
                    // set the GUI options for context 
                    uiContext.setFullViewAllowed(activeCorpusProperties
                    .getMayShowFullText(AppData.getEdition()));
                    
                    uiContext.setCitationAllowed(activeCorpusProperties
                    .getMayShowCitBtn(AppData.getEdition()));
                    
                    // set the GUI options for metadata 
                    uiMetadata.setFullViewAllowed(activeCorpusProperties
                    .getMayShowFullText(AppData.getEdition()));
                    
                    // set the searchlist options
                    ArrayList<String> listFunctions = activeCorpusProperties
                    .getSearchListFunctions(AppData.getEdition());

                    if (activeCorpusProperties.getHasSubcorpus() == false) {
                        tabsConcAndMore.getSelectionModel().select(0);
                        distributionTab.setDisable(true);
                        uiSearchList.selectFunction("My Queries");
                        uiSearchList.setSubFunctionVisible(false);
                        uiConcordance.setSubCorpusSelectorVisible(false);
                    } else {
                        uiConcordance.setSubCorpusSelectorVisible(true);
                    }

                    // the listFunctions derive from the corpusProperties
                    listFunctions.forEach((String listFunction) -> {
                        uiSearchList.addFunction(listFunction);
                    });

                    isRequesting = false;
                    if (unselectedCorpus != null) {
                        String newCorpus = selectedCorpus.replace("#", "");
                        newCorpus = newCorpus.replace("-", "");
                        unselectedCorpus = unselectedCorpus.replace("#", "");
                        unselectedCorpus = unselectedCorpus.replace("-", "");
                        // rerun the search when switching between variants of the same corpus
                        if (unselectedCorpus.equals(newCorpus)
                        & !cqpQueryField.getText().equals("")) {
                            qu_Corpus(false);
                        }
                    }
                }
            }
        });
        corpusSelector.setFocusTraversable(false);
    }
    
    /**
     * A small debug method to log the size of the cache
     * to the console
     */
    private void logCacheSize() {
        uiSettings.console.appendText("Items in cache: " +
                requester.getCacheSize() + "\n");
    }
    /**
     * Empties the cache and shows a modal message that there is
     * no server connection.
     */
    private void serverError(IOException exception) {
        requester.emptyCache();
        Messenger.modalMessage(Messenger.MessageType.NO_SERVER_CONNECTION, AppData.saved);
        if (exception == null) {
            LOG.severe("No Server Connection");
        } else {
            LOG.severe(exception.getMessage());
        }
    }
    /**
     * Clear all elements of the concordance dependent GUIs. 
     */
    private void conc_Delete() {
        uiConcordance.deleteConcordance();
        conc_DisplayLineInfo(InfoType.INFO_OVERVIEW, ConcordanceState.NO_CONCORDANCE);
        multiInfoBox.deleteContent();
    }
    
    private void conc_DisplayTags() {
        uiConcordance.showTagConc(
            uiTagList.getSelectedWord(), 
            uiTagList.getWordlistFunction(),
            uiTagList.getSelectedValue()
        );
        conc_DisplayLineInfo(InfoType.INFO_OVERVIEW, ConcordanceState.CONCORDANCE_EXISTS);
    }
    
    /**
     * Fire query and freq request for selected corpus and display results.
     * @param queryString The query
     */
    public void qu_SingleConcAndFreq(String queryString) {
        LOG.log(Level.INFO, "newConcPlusFreqList: {0}", queryString);
        // NOP if query is empty
        if (!queryString.equals("")) {
            // add filter attribs to query
            queryString = UIConcordance.applyFilters(queryString);
            
            uiSettings.console.appendText("" + AppData.saved.getCorpus() + ": " + queryString + " \u2013 ");
            logCacheSize();
            
            // deletion/display of stuff
            uiResultList.deleteContent();
            uiContext.deleteContent();
            uiMetadata.deleteContent();
            uiAttribs.deleteContent();
            multiInfoBox.deleteContent();
            uiConcordance.newConcordance(true, "");
        }
    }

    public void qu_SingleConcNoFreq(String queryString) {
        LOG.log(Level.INFO, "newConcMinusFreqList: {0}", queryString);
        // add filter attribs to query
        queryString = UIConcordance.applyFilters(queryString);
        uiConcordance.newConcordance(false, queryString);
        uiSettings.console.appendText("" + queryString + "\n");
  
    }
    /**
     * Saves the current filter properties of the FilterFieldArea.
     */
    private void qu_PrepareFilters() {
        AppData.saved.setFilterValues(filterControls.getFilterValues());
        AppData.saved.setUseFilterProp(useFilterCheck.isSelected());
    }
    /**
     * Returns false if the query is too short or starts with "[] ";
     * outside the DSL and OMO editions also if an element starting with
     * a wildcard has fewer than 4 characters besides the wildcards.
     * Returns true otherwise.
     * @param q the query to check
     * @return true if the query is ok
     */
    private boolean isQueryOk(String q) {
        q = q.trim();
        boolean isOK = q.length() > 2 && ! q.startsWith("[] ");
        if (isOK) {
            // test elements if they are long enough
            String[] elms = q.split("[\\[\\]\\|\\?()= \"].+?");
            for (String elm : elms) {
                // we accept anything in DSL and OMO, but we accept only 
                // size-limited wildcards from other editions
                if (APP_EDITION != AppData.Edition.DSL && APP_EDITION != AppData.Edition.OMO) {
                    if (elm.matches("[\\.\\*\\+\\?].+")) {
                        // clean the query of wildcard chars
                        elm = elm.replaceAll("[\\.\\*\\+\\?]","");
                        if (elm.length() < 4) {
                            isOK = false;
                        }
                    }
                }
            }
            return isOK;
        } else {
            return isOK;
        }
    }
    /**
     * Saves the query, converted to CQP syntax, the filter settings and
     * the main corpus.
     * @return the query method depending on whether the corpus has subcorpora
     */
    private QueryAction qu_Prepare() {
        // QUERY 
        
        String cqpQuery = cqpQueryField.getText().trim();
        AppData.saved.setSimpleQuery(cqpQuery);
        // save the filter settings
        qu_PrepareFilters();
        // transform query to CQP syntax
        cqpQuery = QueryConverter.toCqp(cqpQuery, activeCorpusProperties.getHasSimpleOrtho());
        //save the query (without filters!)
        AppData.saved.setMainCorpus(corpusSelector.getSelectionModel(). 
            getSelectedItem().toString());
        AppData.saved.setCqpQuery(cqpQuery);
        // check if we have to request distributions
        if (activeCorpusProperties.getHasSubcorpus() == true) {
            return QueryAction.MULTICORPUS;
        } else {
            return QueryAction.SINGLECORPUS;
        }
    }
    
    /**
     * Method to prepare, filter and send tokenized Queries
     * @param doIncludeDict2Word a boolean to discern if the query
     * should lead to a request of the Wörterbuch. Editions without 
     * dict display can send always with false
     */
    private void qu_Corpus(boolean doIncludeDict2Word) {
        
        QueryAction act = qu_Prepare();
        
        if (isQueryOk(AppData.saved.getCqpQuery())) {
            // query is valid
            
            switch(act) {
                case SINGLECORPUS:
                    qu_SingleConcAndFreq(AppData.saved.getCqpQuery());
                    break;
                case MULTICORPUS:
                    qu_MultiConc();
                    break;
            }

            // DDO must be updated for any query
            String lookupWord = QueryConverter.getFirstWord(AppData.saved.getSimpleQuery());
            
            uiDDOWeb.lookupWord(lookupWord);
            if (APP_EDITION == AppData.Edition.DSL && doIncludeDict2Word) {
                uiWord2Dict.lookupWord(lookupWord);
            }
        } else { // query is too general
            Messenger.modalMessage(Messenger.MessageType.QUERY_IS_TOO_GENERAL, AppData.saved);
            cqpQueryField.selectAll();
        }
    }
    /**
     * Requests the distribution of the query over the subcorpora in a
     * background task and displays it in the chart and the subcorpus selector.
     */
    private synchronized void qu_MultiConc() {
        uiConcordance.setSubCorpusSelectorDisable(true);

        // MAIN CORPUS
        String corpus = AppData.saved.getMainCorpus();
        // QUERY
        String query = AppData.saved.getCqpQuery();
        // add filter attribs to query
        query = UIConcordance.applyFilters(query);
        // log the query to FXconsole
        uiSettings.console.appendText(AppData.saved.getMainCorpus() + ": " + query + " \u2013 ");
        logCacheSize();
        // clear the charts unless the distribution tab is shown
        if (tabsConcAndMore.getSelectionModel().isSelected(1) == false) {
            uiChart.clearCharts();
        }
        distributedMatches = null;

        String label = cqpQueryField.getText().trim();

        if (useFilterCheck.isSelected()) {
            label += UIConcordance.getFiltersAsText(maxFilterFields);
        }

        Requester localRequester = requester;
        ReqArgSet localDistributionReq = 
            new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, corpus);
        localDistributionReq.add(ReqArgSet.Attrib.CORP_QUERY, query);
        
        // fetch the distribution
        String localLabel = label;
        final Task<Void> getDistributionTask = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                try {
                    // server work
                    distributedMatches = localRequester.reqDistribution(localDistributionReq); 
                } catch (IOException ex) {
                    serverError(ex);
                }
                
                isRequesting = false;
                Platform.runLater(() -> {
                    if (distributedMatches == null) {
                        searchButton.setSpinning(false);
                        return;
                    }
                    // display work
                    uiChart.displayDistribution(localLabel, distributedMatches.distributionList);
                    distributionTab.setDisable(false);
                    
                    if (distributedMatches.totalMatchList.getSumOfFreqs() > 0) {
                        uiConcordance.setSubCorpora(distributedMatches);
                        uiConcordance.setSubCorpusSelectorDisable(false);
                    } else {
                        uiConcordance.setSubCorpusSelectorDisable(true);
                        cqpQueryField.setStyle("-fx-control-inner-background: #F69F91;");
                        cqpQueryField.selectAll();
                    }
                    searchButton.setSpinning(false); // stop spinning
                });
                
                return null;
            }
        };
        
        if (!isRequesting) {
            isRequesting = true;
            searchButton.setSpinning(true);
            new Thread(getDistributionTask).start();
        }
    }
    
    private void copyCitation(String citation, String attribVal, String attrib){
        LOG.info("=> PUT CITATION INTO CLIPBOARD");
        Clipboard clipboard = Clipboard.getSystemClipboard();
        ClipboardContent content = new ClipboardContent();
        content.putString(AppData.makeCitation(citation, attribVal, attrib));
        clipboard.setContent(content);
        uiSettings.console.appendText(attribVal + "@" +
                AppData.saved.getCorpus() + ": " + citation + "\n");
    }
    /**
     * Creates the query field with its focus and key handlers.
     */
    private void initCqpQueryField() {
        cqpQueryField = new TextField();
        cqpQueryField.focusedProperty().addListener(
            (observable, oldValue, newValue) -> _lambda$2(observable, oldValue, newValue)
        );
        cqpQueryField.setOnKeyTyped((KeyEvent keyEvent) -> _lambda$3(keyEvent));
    }
    // STARTUP
    
    /**
     * Start a connection to the server and request its version.
     * @return the server info, or "Unknown" if it could not be requested
     */
    private String testServerCompatibility() {
        String result = "Unknown";
        
        if (!requester.isConnected()) {
            serverError(null);
        } else {
            try {
                result = requester.reqServerInfo();
            } catch (IOException exception) {
                serverError(exception);
            }
        }
        
        return result;
    }
    /**
     * Requests the properties of the available corpora from the server.
     */
    private void requestCorpusList() {

        availableCorporaProperties = null;

        if (!requester.isConnected()) {
            serverError(null);
        } else {
            try {
                availableCorporaProperties = requester.reqCorpusList();
                LOG.log(Level.INFO, "Size of corpus list: {0}", availableCorporaProperties.size());
            } catch (IOException exception) {
                serverError(exception);
            }
        }
    }
}
