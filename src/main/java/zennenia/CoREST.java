/*
 * Runs a JavaFX desktop client that sends corpus queries to a server and shows concordances,
 * frequency and collocation lists, sub-corpus distribution charts, text metadata, context and
 * annotations. start builds the widget tree and wires every handler. When the window is shown,
 * onShowRequest checks the server version, loads the corpus list, fills the corpus selector and
 * calls showApplicationPane, whose selection fires the selector listener that configures the GUI
 * for that corpus. A query passes through qu_Corpus, qu_Prepare (which stores it in AppData.saved)
 * and isQueryOk, then either asks the concordance component for lines plus a frequency list, or
 * runs a background distribution request. Results return as ActionEvents handled by the on...
 * methods. The shared isRequesting flag blocks new server work while a request or the startup
 * sequence runs; background tasks hand their display work to the FX thread through
 * Platform.runLater.
 */
package zennenia;

import cmrs.basics.Output;
import cmrs.basics.TextWriter;
import cmrs.corest.client.History;
import cmrs.corest.client.Requester;
import cmrs.corest.data.AppData;
import cmrs.corest.data.WordTableRow;
import cmrs.corpus.AttribTokens;
import cmrs.corpus.Concordance;
import cmrs.corpus.Corpora;
import cmrs.corpus.CorpusDescriptor;
import cmrs.corpus.DistriMatches;
import cmrs.corpus.FilterList;
import cmrs.corpus.FreqList;
import cmrs.corpus.FreqListItem;
import cmrs.corpus.KwicTokenLine;
import cmrs.corpus.MatchRegion;
import cmrs.corpus.PositionMap;
import cmrs.corpus.QueryConverter;
import cmrs.corpus.StringList;
import cmrs.request.ContextReqArg;
import cmrs.request.PosMapReqArg;
import cmrs.request.ReqArgSet;
import zennenia.components.Action;
import zennenia.components.ActionButton;
import zennenia.components.Animations;
import zennenia.components.AnnotationGUI;
import zennenia.components.FilterFieldArea;
import zennenia.components.GUIDistributionChart;
import zennenia.components.GlyphButton;
import zennenia.components.InfoViewerGUI;
import zennenia.components.InfoboxGUI;
import zennenia.components.SettingsAndLogGUI;
import zennenia.components.UIConcordance;
import zennenia.components.UISemafor;
import zennenia.components.UIWebTab;
import zennenia.components.UIWord2DictWeb;
import zennenia.components.WordListGUI;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import javax.swing.JOptionPane;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * The CoREST GUI application.
 *
 */
public class CoREST extends Application {

  /**
   * State of concordance panel.
   */
  private static enum ConcordanceState {
    /** Concordance table not empty. */
    CONCORDANCE_EXISTS,
    /** Concordance table empty. */
    NO_CONCORDANCE;
  }

  /**
   * Type of info to be displayed.
   */
  private static enum InfoType {
    /** Type <code>INFO_OVERVIEW</code>. */
    INFO_OVERVIEW,
    /** Type <code>INFO_DETAILVIEW</code>. */
    INFO_DETAILVIEW,
    /** Type <code>INFO_FULL_META</code>. */
    INFO_FULL_META,
    /** Type <code>INFO_FULL_TEXT</code>. */
    INFO_FULL_TEXT,
    /** Type <code>INFO_FULL_ATTRIBS</code>. */
    INFO_FULL_ATTRIBS;
  }
  
  /**
   * Query mode.
   */
  private static enum QueryAction {
    /** Indicates that a single selected corpus is to be queried. */
    SINGLECORPUS,
    /** Indicates that all corpora are to be queried */
    MULTICORPUS;
  }
    
    private static final Logger LOG = Logger.getLogger(CoREST.class.getName());

    /**
     * The edition is a compile-time constant, yet it picks whole branches at runtime: DSL adds the
     * dictionary tab, the word-to-dictionary tab, admin mode and forced filters; STANDARD leaves
     * the annotation box out of the side panel; DSL and OMO skip the wildcard length test in
     * isQueryOk.
     */
    private static final AppData.Edition APP_EDITION = AppData.Edition.STANDARD;
   
    /**
     * Passed to AppData.init and written to the settings console on startup as the server the
     * client talks to.
     */
    private static final AppData.Server APP_SERVER = AppData.Server.PUBLIC;
    
    /**
     * APP_STATUS tells whether the application runs in development 
     * or in production mode.
     */
    private static final AppData.Type APP_STATUS = AppData.Type.PRODUCTION;
    
    /**
     * Version string and release label are handed to AppData.init, both at startup and again when
     * a server update forces the settings to be rebuilt.
     */
    private static final String APP_VERSION = "2021";
    
    private static final String APP_VERSION_INFO = "2021-03-01";
    /**
     * The server version that the GUI needs.
     */
    private static final String APP_NEEDS_SERVER_VERSION = "2020.0";
    
    /**
     * Number of filter fields; it sizes the FilterFieldArea and limits how many filters
     * getFiltersAsText puts into a chart label.
     */
    private final int maxFilterFields = 6;
    
    /**
     * The info view that the show... methods render for the selected concordance line. Only
     * conc_DisplayLineInfo changes it, and only after the line index passes its bounds check, so
     * selecting another line keeps the detail view that is already open.
     */
    private InfoType visibleKwicInfo = InfoType.INFO_OVERVIEW;
    
    /**
     * Starts true so the corpus selector listener ignores the changes made while the GUI is built
     * and the corpus list is loaded; onShowRequest clears it just before showApplicationPane.
     * Afterwards it stops server requests and list functions from overlapping, and background
     * tasks clear it on their worker thread.
     */
    private boolean isRequesting = true;
    
    /**
     * Holds the names of the corpora that are active for this edition, filled in onShowRequest;
     * the selector receives a sorted view of this list.
     */
    private ObservableList<String> corpusNames;
    
    /**
     * Descriptor of the corpus chosen in the selector; it stays null until the selector listener
     * first runs and supplies the subcorpus, orthography, card view and POS column settings.
     */
    private CorpusDescriptor activeCorpusProperties;
    
    /**
     * Set to null before each corpus list request, so a failed request leaves null for
     * onShowRequest to detect.
     */
    private Corpora availableCorporaProperties;
    
    /**
     * First row of the result list, standing for all matches of the query; it is created on
     * CONC_FREQLIST_STARTING and compared by identity-based equals when a row is activated.
     */
    private WordTableRow allMatchesRow;
    
    /** The current sentence to show */
    private AttribTokens taggedSentence;
    
    FreqList distributionList;
    
    /**
     * Written by the distribution worker thread and read inside its runLater block; qu_MultiConc
     * resets it to null first, so null afterwards means the request failed.
     */
    private DistriMatches distributedMatches;

    /**
     * Most recently fetched text metadata. The show... methods refill it and read the text id and
     * HTML from it; citations read it too.
     */
    private final MetaData metadata = new MetaData();
    
    /**
     * Both are static and created once in start; the history stores past queries per corpus, and
     * the requester handles all server calls plus a response cache.
     */
    private static History history;
    
    private static Requester requester;
    
    /**
     * Created by init_scene; hideSettingsAndLog adds or removes the no-scroll stylesheet on it
     * later.
     */
    private Scene scene;
    
    /**
     * Spins while a request runs. It becomes the default button whenever the query field or a
     * filter field has focus, so Enter starts a search.
     */
    private ActionButton searchButton; 
    
    /**
     * Its state is saved by qu_PrepareFilters and decides whether the filter area is shown and
     * whether the chart label lists the filters.
     */
    private CheckBox useFilterCheck;
    
    private ChoiceBox<String> corpusSelector;
    
    private FilterFieldArea filterControls;
    
    /**
     * Horizontal split between the list tabs on the left and the concordance and web tabs on the
     * right.
     */
    private SplitPane concModePane;
    
    private SplitPane kwicSplitPane;
    
    private SplitPane kwicOverviewSplitPane;
    
    /**
     * Stacks the three-panel overview and the detail viewer; switchKwicLineInfoView decides which
     * of the two is visible.
     */
    private StackPane kwicInfoStackPane;
    
    /**
     * Tab order fixes the indexes used elsewhere: 0 searches, 1 matches, 2 annotations, and in DSL
     * a dictionary tab after them.
     */
    private TabPane tabsLists;
    
    /**
     * Tab 0 is the concordance and tab 1 the charts; qu_MultiConc checks index 1 before clearing
     * the charts.
     */
    private TabPane tabsConcAndMore;
    
    /**
     * Holds the user's simple query, which qu_Prepare converts to CQP syntax. Its inline style is
     * rewritten whole to switch between the normal and the no-match background.
     */
    private TextField cqpQueryField;
    
    /**
     * Tooltip on the corpus selector that shows the token count of the selected corpus.
     */
    private Tooltip ttCorpusSize;

    /**
     * Main controls plus content. It is hidden at startup so the settings and log pane, which lies
     * beneath it in the root stack, shows the startup messages.
     */
    private VBox applicationArea;
    
    /**
     * Detail viewer for full metadata, full text and full attribute tables; its close button takes
     * the user back to the overview.
     */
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
    
    /**
     * Lists annotation tags in corpus or concordance scope; refreshed on tab change and after each
     * concordance request.
     */
    private WordListGUI uiTagList;
    
    /**
     * Exists only in DSL, and only when the semafor request succeeds.
     */
    private UISemafor uiSemafor;
    
    private UIConcordance uiConcordance;
    
    /**
     * Only created in DSL.
     */
    private UIWord2DictWeb uiWord2Dict;
    
    private UIWebTab uiDDOWeb;
    
    private GUIDistributionChart uiChart;
    
    private Tab concTab;
    
    /**
     * Disabled until a distribution arrives, and disabled again whenever a corpus without
     * subcorpora is selected.
     */
    private Tab distributionTab;
    
    private Tab word2DictTab;
    
    private Tab ddoWebTab;
    
    /**
     * Only created in DSL; the tab is added only when the semafor component could be built.
     */
    private Tab dictTab;
    
    private SettingsAndLogGUI uiSettings;
    
    /**
     * Disabled at startup and re-enabled only after a frequency list finishes for a non-empty
     * concordance.
     */
    private Tab matchTab;
    
    private AnnotationGUI annotationView;
    
    /**
     * Sets the font size of the main controls; zero selects the
     * default size.
     * @param fs the font size
     */
    private void ui_SetFontSize(int fs) {
        // Zero means the settings asked for the default size, so the code substitutes
        // SettingsAndLogGUI.DEFAULT_FONTSIZE before storing or applying it.
        if (fs == 0) {
            fs = SettingsAndLogGUI.DEFAULT_FONTSIZE;
        }
        LOG.log(Level.INFO, "Setting FontSize to {0}", fs);
        // Stored in the saved settings because the context HTML, the attribute tables, the filter
        // area height and the query field styles all read the size from there later.
        AppData.saved.setFontSize(fs);
        uiConcordance.setFontSize(fs);
        uiResultList.setFontSize(fs);
        uiSearchList.setFontSize(fs);
        uiTagList.setFontSize(fs);
        // setStyle replaces the whole inline style, so a no-match background on the query field is
        // cleared here as well.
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
        
        // The button and the Enter key go through the same handler, which only searches when the
        // query field or a filter field has focus.
        searchButton.button.setOnAction((ActionEvent event) -> onQueryFieldAction(event));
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
        // Toggling the box shows or hides the filter area and reruns a non-empty query with or
        // without filters.
        useFilterCheck.setOnAction((ActionEvent event) -> onUseFilterToggled(event));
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
        
        // Selecting a corpus resets the concordance, charts and results, loads filter attributes,
        // history and list functions, and sets which info views the edition may show for this
        // corpus.
        corpusSelector.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> ov, String unselectedCorpus,
                String selectedCorpus)
            {
                LOG.info("CORPUS SELECTOR ACTIVATED");
                // no selection is possible while a request is running
                if (!isRequesting) {
                    // Set here to hold off overlapping work, but requestFilterAttributes sets and
                    // clears the flag itself, so it is already false again after that call.
                    isRequesting = true;
                    LOG.log(Level.INFO, 
                        "NEW CORPUS SELECTED: {0} \u2013 OLD CORPUS WAS: {1}", 
                        new Object[] {selectedCorpus, unselectedCorpus});

                    // save selected corpus
                    AppData.saved.setCorpus(selectedCorpus, "");

                    //garbage collection
                    conc_Delete();
                    uiChart.clearCharts();
                    // Puts the Searches tab in front, since the results of the old corpus have
                    // just been cleared.
                    tabsLists.getSelectionModel().select(0);

                    // clear Results
                    uiResultList.deleteContent();

                    //get the available filter attributes for the selected Corpus
                    requestFilterAttributes(selectedCorpus);
                    //activate searchbar
                    cqpQueryField.setVisible(true);
                    cqpQueryField.requestFocus();
                    // get a ptr to related corpusProperties
                    activeCorpusProperties = availableCorporaProperties.getItem(selectedCorpus);
                    LOG.info(activeCorpusProperties.getInfo());

                    // load selected corpus’s history
                    uiSearchList.setList(history.getHistory(selectedCorpus));
                    uiSearchList.clearFunctions();
                    uiSearchList.addDefaultFunction(AppData.STR_MYQUERIES);

                    // Whether a card view exists depends on corpus and edition; it configures the
                    // detail viewer and, in showContext, decides whether a sentence slip is
                    // requested.
                    boolean hasCardView = 
                        activeCorpusProperties.getHasCardView(AppData.getEdition());
                    LOG.log(Level.INFO, "HAS CARD VIEW: {0}", hasCardView);
                    multiInfoBox.configEdition(AppData.getEdition(), hasCardView);

                    AppData.saved.setCorpusSize(activeCorpusProperties.getSizeInTokens());
                    // The size is also stored in the saved settings, and the tooltip shows it with
                    // digit grouping.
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

                    // Corpora without subcorpora get the concordance tab in front, a disabled
                    // charts tab, no sub-function menu and no sub-corpus selector; qu_Prepare then
                    // returns SINGLECORPUS for them.
                    if (activeCorpusProperties.getHasSubcorpus() == false) {
                        tabsConcAndMore.getSelectionModel().select(0);
                        distributionTab.setDisable(true);
                        uiSearchList.selectFunction(AppData.STR_MYQUERIES);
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
                    // unselectedCorpus is null on the very first selection, so no rerun can happen
                    // then.
                    if (unselectedCorpus != null) {
                        // Both names are compared with every '#' and '-' removed; for example
                        // "X-2" and "X#2" both reduce to "X2", so switching between them reruns
                        // the current non-empty query in the new variant.
                        String newCorpus = selectedCorpus.replace("#", "");
                        newCorpus = newCorpus.replace("-", "");
                        unselectedCorpus = unselectedCorpus.replace("#", "");
                        unselectedCorpus = unselectedCorpus.replace("-", "");
                        // rerun the search when switching between variants of the same corpus
                        if (unselectedCorpus.equals(newCorpus)
                        & !cqpQueryField.getText().equals("")) {
                            // Passes false so the rerun does not ask the DSL word-to-dictionary
                            // view for a new lookup.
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
        // Appends the current cache item count to the settings console; called after queries and
        // cache clears.
        uiSettings.console.appendText("Items in cache: " +
                requester.getCacheSize() + "\n");
    }
    /**
     * Empties the cache and shows a modal message that there is
     * no server connection.
     */
    private void serverError(IOException exception) {
        // Every server failure empties the cache and shows the no-connection message. exception is
        // null when the requester reported no connection, rather than a request throwing.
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
        // Hides the line info pane through the NO_CONCORDANCE case and empties the detail viewer
        // along with the concordance.
        uiConcordance.deleteConcordance();
        conc_DisplayLineInfo(InfoType.INFO_OVERVIEW, ConcordanceState.NO_CONCORDANCE);
        multiInfoBox.deleteContent();
    }
    
    private void conc_DisplayTags() {
        // Builds a concordance of the instances of the tag selected in the tag list, in the scope
        // and value that list gives, and then shows the overview for the current line.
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
        // Empty queries do nothing. Otherwise the previous results and info boxes are cleared and
        // the concordance component is asked for lines with a frequency list, which it reports
        // back through the CONC_FREQLIST_* events.
        LOG.log(Level.INFO, "newConcPlusFreqList: {0}", queryString);
        // NOP if query is empty
        if (!queryString.equals("")) {
            // add filter attribs to query
            queryString = UIConcordance.applyFilters(queryString);
            
            // The console line ends in a dash; the cache size is logged right after it on the same
            // line.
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

    /**
     * Re-requests the concordance for the given query without a frequency list, so the result list
     * keeps its rows; used after a sort change and when a collocation is activated.
     */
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
        // Copies the filter field values and the checkbox state into the saved settings, where
        // applyFilters and the next start read them.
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
        // Trims first, so surrounding spaces never count towards the minimum length.
        q = q.trim();
        // At least three characters are required, and a query opening with "[] " (an unrestricted
        // first token) is rejected; "ab" fails and "abc" passes.
        boolean isOK = q.length() > 2 && ! q.startsWith("[] ");
        if (isOK) {
            // test elements if they are long enough
            String[] elms = q.split("[\\[\\]\\|\\?()= \"].+?");
            for (String elm : elms) {
                // we accept anything in DSL and OMO, but we accept only 
                // size-limited wildcards from other editions
                if (APP_EDITION != AppData.Edition.DSL && APP_EDITION != AppData.Edition.OMO) {
                    // Only elements that start with a wildcard are tested; all wildcard characters
                    // are then removed. In the example, "*hus" becomes "hus", which has 3
                    // characters, fewer than 4, so the whole query is rejected.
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
        // The simple form is saved before conversion; history, the list handlers and the window
        // close handler work with this form.
        AppData.saved.setSimpleQuery(cqpQuery);
        // save the filter settings
        qu_PrepareFilters();
        // transform query to CQP syntax
        cqpQuery = QueryConverter.toCqp(cqpQuery, activeCorpusProperties.getHasSimpleOrtho());
        //save the query (without filters!)
        AppData.saved.setMainCorpus(corpusSelector.getSelectionModel(). 
            getSelectedItem().toString());
        // Saved without filters; the request methods add them through applyFilters each time.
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
        
        // Preparation must come first because isQueryOk reads the CQP query that qu_Prepare has
        // just saved.
        QueryAction act = qu_Prepare();
        
        if (isQueryOk(AppData.saved.getCqpQuery())) {
            // query is valid
            
            switch(act) {
                // A plain corpus gets its concordance and frequency list directly.
                case SINGLECORPUS:
                    qu_SingleConcAndFreq(AppData.saved.getCqpQuery());
                    break;
                // A corpus with subcorpora gets its distribution requested first; the sub-corpus
                // selector fed from that result then leads to concordances.
                case MULTICORPUS:
                    qu_MultiConc();
                    break;
            }

            // DDO must be updated for any query
            String lookupWord = QueryConverter.getFirstWord(AppData.saved.getSimpleQuery());
            
            uiDDOWeb.lookupWord(lookupWord);
            // Only DSL uses the word-to-dictionary view, and only callers passing true ask for a
            // lookup there.
            if (APP_EDITION == AppData.Edition.DSL && doIncludeDict2Word) {
                uiWord2Dict.lookupWord(lookupWord);
            }
        } else { // query is too general
            // Rejected queries are selected in the field so typing replaces them.
            Messenger.modalMessage(Messenger.MessageType.QUERY_IS_TOO_GENERAL, AppData.saved);
            cqpQueryField.selectAll();
        }
    }
    /**
     * Requests the distribution of the query over the subcorpora in a
     * background task and displays it in the chart and the subcorpus selector.
     */
    private synchronized void qu_MultiConc() {
        // Disabled until a distribution with at least one match arrives.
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
        // Cleared so that a failed request leaves null, which the display block takes as failure.
        distributedMatches = null;

        // The chart label is the query as typed, plus a text form of the filters when filtering is
        // on.
        String label = cqpQueryField.getText().trim();

        if (useFilterCheck.isSelected()) {
            label += UIConcordance.getFiltersAsText(maxFilterFields);
        }

        // The task reads these local copies; label cannot be used inside the anonymous class
        // because it may be reassigned, so it is copied to localLabel.
        Requester localRequester = requester;
        ReqArgSet localDistributionReq = 
            new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, corpus);
        localDistributionReq.add(ReqArgSet.Attrib.CORP_QUERY, query);
        
        // fetch the distribution
        String localLabel = label;
        // Runs the distribution request on a separate thread so the window stays responsive, and
        // hands all widget changes to the FX thread.
        final Task<Void> getDistributionTask = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                try {
                    // server work
                    distributedMatches = localRequester.reqDistribution(localDistributionReq); 
                } catch (IOException ex) {
                    serverError(ex);
                }
                
                // The flag is cleared on the worker thread before the display block runs.
                isRequesting = false;
                // Widget changes have to happen on the FX application thread, hence runLater.
                Platform.runLater(() -> {
                    // On failure the only thing left to do is stop the spinner.
                    if (distributedMatches == null) {
                        searchButton.setSpinning(false);
                        return;
                    }
                    // display work
                    uiChart.displayDistribution(localLabel, distributedMatches.distributionList);
                    distributionTab.setDisable(false);
                    
                    // A total of zero matches leaves the sub-corpus selector disabled and marks
                    // the query field with the no-match background; otherwise the selector gets
                    // the subcorpora.
                    if (distributedMatches.totalMatchList.getSumOfFreqs() > 0) {
                        uiConcordance.setSubCorpora(distributedMatches);
                        uiConcordance.setSubCorpusSelectorDisable(false);
                    } else {
                        uiConcordance.setSubCorpusSelectorDisable(true);
                        // The font size is repeated because setStyle replaces the field's whole
                        // inline style.
                        cqpQueryField.setStyle("-fx-font-size: " + AppData.saved.getFontSize() + "; -fx-control-inner-background: #F69F91;");
                        cqpQueryField.selectAll();
                    }
                    searchButton.setSpinning(false); // stop spinning
                });
                
                return null;
            }
        };
        
        // While another request runs, the task is dropped rather than queued, and the selector
        // stays disabled from the first step.
        if (!isRequesting) {
            isRequesting = true;
            // The spinner is stopped again inside the runLater block.
            searchButton.setSpinning(true);
            new Thread(getDistributionTask).start();
        }
    }
    
    /**
     * Builds the citation text with AppData.makeCitation, puts it on the system clipboard and logs
     * it as attribute value, '@', corpus, then the cited text.
     */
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
        // When the field gains focus the search button becomes the default button, so Enter runs
        // the search; when it loses focus the button is no longer the default.
        cqpQueryField.focusedProperty().addListener(
            (observable, oldValue, newValue) -> onSearchDefaultChanged(observable, oldValue, newValue)
        );
        // Any keystroke resets the background to white, clearing a no-match highlight.
        cqpQueryField.setOnKeyTyped((KeyEvent keyEvent) -> onQueryFieldKeyTyped(keyEvent));
    }
    // STARTUP
    
    /**
     * Start a connection to the server and request its version.
     * @return the server info, or "Unknown" if it could not be requested
     */
    private String testServerCompatibility() {
        // "Unknown" is what the caller gets back when there is no connection or the request fails;
        // onShowRequest tests for this exact string.
        String result = "Unknown";
        
        // Without a connection there is no request, only the error message.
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

        // Reset first so that a failure leaves null for the caller to check.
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

  // Requests a list of filter attributes, and assigns these attributes as 
  // defaults of the filter controls
  private void requestFilterAttributes(String corpus) {

    LOG.log(Level.INFO, "requestProfileAttributes: {0}", corpus);
    if (!requester.isConnected()) {
      serverError(null);
    }
    else {
      // Set and cleared around the blocking request, so the flag is false once this returns,
      // whatever it was before.
      isRequesting = true;
      try {
        ReqArgSet req = new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, corpus);
        FilterList filterAttribList = requester.reqTextFilters(req);
        // The filter controls take the attribute list of this corpus as their defaults.
        filterControls.setFilterDefaults(filterAttribList);
      }
      catch (IOException ex) {
        serverError(ex);
      }
      isRequesting = false;
    }
  }

  // Assigns any saved filter values to the filter controls.
  private void assignFilterValues() {
    // Filters
    filterControls.setFilterValues(AppData.saved.getFilterValues());
    // DSL always filters, whatever the saved checkbox state is.
    if (APP_EDITION == AppData.Edition.DSL) {
      useFilterCheck.setSelected(true);
    }
    else {
      useFilterCheck.setSelected(AppData.saved.getUseFilterProp());
    }
  }

  // Prepare feature list for the requested function
  private void requestSalienceFeatures(String funct, String corpus) {

    // Does nothing while another request runs, so the feature menu keeps its old entries.
    if (!isRequesting) {
      if (!requester.isConnected()) {
        serverError(null);
      }
      else {
        isRequesting = true;
        try {
          ReqArgSet args = new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, corpus);
          args.add(ReqArgSet.Attrib.WORD_LISTNAME, funct);
          StringList featureList = requester.reqSublists(args);
          String feature;
          LOG.log(Level.INFO, "Size of feature list: {0}", featureList.size());
          // Old features are removed before the new ones are added, so lists from different
          // functions never mix.
          uiSearchList.clearSubfunctions();
          for (int i = 0; i < featureList.size(); i++) {
            feature = featureList.getItem(i);
            LOG.log(Level.INFO, "ADDING feature {0}", feature);
            uiSearchList.addSubfunction(feature);
          }
          // The first feature is selected when there is one; with an empty list nothing is
          // selected.
          if (featureList.size() > 0) {
            LOG.log(Level.INFO, "SELECTED FEATURE = 0");
            uiSearchList.selectSubfunction(0);
          }
          else {
            LOG.log(Level.INFO, "SELECTED FEATURE = None");
          }
        }
        catch (IOException ex) {
          serverError(ex);
        }
        isRequesting = false;
      }
    }
  }

  // This function switches between the various kwic info panes
  private void switchKwicLineInfoView(InfoType viewType) {

    // Only the overview and detail cases do anything; conc_DisplayLineInfo maps the three full
    // view types to INFO_DETAILVIEW before calling this.
    switch (viewType) {
      case INFO_OVERVIEW:
        // Both children live in the same StackPane, so the shown one is brought to the front and
        // the other is hidden.
        kwicOverviewSplitPane.toFront();
        kwicOverviewSplitPane.setVisible(true);
        multiInfoBox.setVisible(false);
        break;
      case INFO_DETAILVIEW:
        multiInfoBox.toFront();
        multiInfoBox.setVisible(true);
        kwicOverviewSplitPane.setVisible(false);
        break;
    }
  }

  // Updates the context display for the given concordance line
  private void showContext(int inx) {

    // The match region of the given line is where the context requests are anchored.
    MatchRegion mi = uiConcordance.getContext(inx);
    KwicTokenLine contextFull = null;
    KwicTokenLine contextSlip = null;
    // Only the overview and full text views render a context; other view types leave it untouched.
    switch (visibleKwicInfo) {
      case INFO_OVERVIEW:
        // display a context of 50 words around the match
        try {
          // Asks for 50 words of context around the match.
          contextFull = requester.reqContext(
              new ContextReqArg(AppData.saved.getCorpus(), mi, metadata.getCtbId(), "50", ReqArgSet.CTXUNIT_WORD));
        }
        catch (IOException ex) {
          serverError(ex);
        }
        // On failure the box keeps its previous content.
        if (contextFull != null) {
          // Builds an HTML page in the saved font size, with the match wrapped in a bold
          // highlighted span between the left and right context.
          String ctx = "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"content-type\"></head><body "
              + "style=\"font-size: " + AppData.saved.getFontSize() + "; font-family: verdana\">"
              + contextFull.getLeft() + " <span id=\"Match\" "
              + "style=\"background-color:#a8d6e6; font-weight:bold\">"
              + contextFull.getMatch() + " </span> "
              + contextFull.getRight() + "</body></html>";
          // Paragraph signs in the context become HTML line breaks.
          ctx = ctx.replace("\u00b6", "<br>");
          uiContext.setContent(ctx);
        }

        break;
      case INFO_FULL_TEXT:
        // display short metadata, the full text and, where the corpus has a card view, a KWIC slip
        try {
          // Short metadata is fetched first so the text id and short HTML are ready for the full
          // text request and the viewer.
          ReqArgSet reqArgs = new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, AppData.saved.getMainCorpus());
          reqArgs.add(ReqArgSet.Attrib.CONC_METADB, AppData.saved.getCorpus());
          reqArgs.add(ReqArgSet.Attrib.CORP_POSITION, String.valueOf(uiConcordance.getCqpPosition(inx)));
          reqArgs.add(ReqArgSet.Attrib.CONC_METADATAFMT, ReqArgSet.METADATAFMT_SHORT);                                    // METADATA FORMAT
          metadata.setMetaData(requester.reqMetadata(reqArgs), "short");
        }
        catch (IOException ex) {
          // A metadata failure is only logged, and the metadata from the previous fetch stays in
          // place.
          LOG.info(ex.getMessage());
        }
        String metadataHtml = metadata.getHtml("short");
        try {
          // One text unit requests the whole text around the match.
          contextFull = requester.reqContext(
              new ContextReqArg(AppData.saved.getCorpus(), mi, metadata.getCtbId(), "1", ReqArgSet.CTXUNIT_TEXT));
          // A three-sentence slip is requested only for corpora with a card view; otherwise null
          // is passed to the viewer.
          if (activeCorpusProperties.getHasCardView(AppData.getEdition())) {     // only where a card view exists
            contextSlip = requester.reqContext(
                new ContextReqArg(AppData.saved.getCorpus(), mi, metadata.getCtbId(), "3", ReqArgSet.CTXUNIT_SENT));
          }
        }
        catch (IOException ex) {
          serverError(ex);
        }
        // The viewer is only updated when the full text arrived, and it also receives the text
        // information used for citations.
        if (contextFull != null) {
          multiInfoBox.showContent(InfoViewerGUI.ContentType.CONTEXT, metadata.getCtbId(),
              metadataHtml, contextFull, contextSlip);
          multiInfoBox.setSpecialInfo(metadata.getDdoTextInfo());
        }
        break;
      default:
        break;
    }
  }

  // Updates the metadata display for the given concordance line
  private void showMetadata(int inx) {

    switch (visibleKwicInfo) {
      case INFO_OVERVIEW:
        // The corpus position of the line's match is what the metadata database lookup uses.
        long cqpPos = uiConcordance.getCqpPosition(inx);
        LOG.log(Level.INFO, "MATCH POSITION TO LOOK UP IN META-DB: {0}", cqpPos);
        try {
          ReqArgSet reqArgs = new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, AppData.saved.getMainCorpus());
          reqArgs.add(ReqArgSet.Attrib.CONC_METADB, AppData.saved.getCorpus());
          reqArgs.add(ReqArgSet.Attrib.CORP_POSITION, String.valueOf(cqpPos));
          // Default format for the overview; a failure is only logged, so the box then shows HTML
          // from the metadata stored last.
          reqArgs.add(ReqArgSet.Attrib.CONC_METADATAFMT, ReqArgSet.METADATAFMT_DEFAULT);                                      // METADATA FORMAT
          metadata.setMetaData(requester.reqMetadata(reqArgs), "default");
        }
        catch (IOException ex) {
          LOG.warning(ex.getMessage());
        }
        // The overview box always shows the "long" HTML form of what is stored.
        uiMetadata.setContent(metadata.getHtml("long"));
        break;
      // Full metadata view: requests the long format and shows both long and short HTML in the
      // detail viewer.
      case INFO_FULL_META:
        try {
          ReqArgSet reqArgs = new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, AppData.saved.getMainCorpus());
          reqArgs.add(ReqArgSet.Attrib.CONC_METADB, AppData.saved.getCorpus());
          reqArgs.add(ReqArgSet.Attrib.CORP_POSITION, String.valueOf(uiConcordance.getCqpPosition(inx)));
          reqArgs.add(ReqArgSet.Attrib.CONC_METADATAFMT, ReqArgSet.METADATAFMT_LONG);                                     // METADATA FORMAT
          metadata.setMetaData(requester.reqMetadata(reqArgs), "long");
        }
        catch (IOException ex) {
          LOG.warning(ex.getMessage());
        }

        multiInfoBox.showContent(InfoViewerGUI.ContentType.METADATA, metadata.getCtbId(),
            metadata.getHtml("long"), metadata.getHtml("short"), "Text Metadata");
        break;
      default:
        break;
    }
  }

  // In the overview, this updates the display with a POS-tagged sentence context. In the 
  // attribute detail view, it displays the position-attribute values of the sentence.
  private void showAttributes(int inx) {

    // The match region anchors the one-sentence context request.
    MatchRegion mi = uiConcordance.getContext(inx);
    switch (visibleKwicInfo) {
      case INFO_OVERVIEW:
        // get the sentence view
        taggedSentence = null;
        try {
          taggedSentence = requester.reqSentence(
              new ContextReqArg(AppData.saved.getCorpus(), mi, metadata.getCtbId(), "1", ReqArgSet.CTXUNIT_SENT));
        }
        catch (IOException ex) {
          serverError(ex);
        }
        if (taggedSentence != null) {
          // Each token row holds the word at index 1; the POS tag column comes from the corpus
          // descriptor.
          String[][] toks = taggedSentence.getFullTokenTable();
          // build up an HTML string containing the data
          String htmlString = "<html><body><table>";
          for (String[] tok : toks) {
            String word = tok[1];
            // Words longer than 12 characters are cut to 10 plus "...", so "abcdefghijklm" (13)
            // becomes "abcdefghij..."; a 12-character word is kept whole.
            if (word.length() > 12) {
              word = word.substring(0, 10) + "...";   // truncate to first 10 chars for display
            }
            // The table uses 0.8 of the saved font size, e.g. 12.0 for size 15.
            htmlString += "<tr><td style=\"font-size: " + AppData.saved.getFontSize() * 0.8
                + "; font-family: verdana\">"
                + word
                + "</td><td style=\"font-size: " + AppData.saved.getFontSize() * 0.8
                + "; font-family: courier\">"
                + tok[activeCorpusProperties.getPosTagPosition()] + "</td></tr>";
          }
          htmlString += "</table></body></html>";
          uiAttribs.setContent(htmlString);
        }
        break;
      case INFO_FULL_ATTRIBS:
        // get the sentence view
        long cqpPos = uiConcordance.getCqpPosition(inx);
        try {
          ReqArgSet reqArgs = new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, AppData.saved.getMainCorpus());
          reqArgs.add(ReqArgSet.Attrib.CONC_METADB, AppData.saved.getCorpus());
          reqArgs.add(ReqArgSet.Attrib.CORP_POSITION, String.valueOf(cqpPos));
          reqArgs.add(ReqArgSet.Attrib.CONC_METADATAFMT, ReqArgSet.METADATAFMT_SHORT);                                     // METADATA FORMAT
          metadata.setMetaData(requester.reqMetadata(reqArgs), "short");

          taggedSentence = requester.reqSentence(
              new ContextReqArg(AppData.saved.getCorpus(), mi, metadata.getCtbId(), "1", ReqArgSet.CTXUNIT_SENT));
        }
        catch (IOException ex) {
          serverError(ex);
        }
        if (taggedSentence != null) {
          // Same sentence request, but every token is shown with all six attribute columns.
          String[][] toks = taggedSentence.getFullTokenTable();
          // build up an HTML string containing the data
          String htmlString = "<!DOCTYPE html>\n<html>\n  <head>\n    <meta content=\"text/html; charset=utf-8\" http-equiv=\"content-type\">\n"
              + "    <title>Text</title>\n  </head>\n  <body "
              + "style=\"font-size: " + (AppData.saved.getFontSize() / 3) + "; font-family: courier\"><table>\n";
          // Columns 0 to 5 are read from each token row, so each row must have at least six
          // entries.
          for (String[] tok : toks) {
            htmlString += "<tr><td>" + tok[0] + "</td>"
                + "<td>" + tok[1] + "</td>"
                + "<td>" + tok[2] + "</td>"
                + "<td>" + tok[3] + "</td>"
                + "<td>" + tok[4] + "</td>"
                + "<td>" + tok[5] + "</td>"
                + "</tr>";
          }
          htmlString += "</table></body></html>";
          multiInfoBox.showContent(InfoViewerGUI.ContentType.POSATTRIBS, metadata.getCtbId(),
              htmlString, "", metadata.getHtml("short"));
        }
        break;
      default:
        break;
    }
  }

  // Displays the requested type of information for the selected kwic line
  private void conc_DisplayLineInfo(InfoType typeOfKwicInfo, ConcordanceState scope) {

    // Entry point for every line info display; it checks that a line exists, remembers the view
    // type and calls the matching show... methods.
    LOG.log(Level.INFO, "DISPLAYING KWIC LINE INFO TYPE {0} FOR LINE {1}", new Object[]{typeOfKwicInfo, uiConcordance.getLineInx()});

    switch (scope) {
      case CONCORDANCE_EXISTS:
        // the selected line must lie within the concordance
        if (uiConcordance.getLineInx() + Concordance.PAGE_SIZE * (uiConcordance.getPageInx() - 1) < uiConcordance.getConcSize()) {
          LOG.info("KWIC LINE INFO - PREPARING");
          // The view type is stored only after the check passes, so an out-of-range line keeps the
          // previous view type.
          kwicInfoStackPane.setVisible(true);
          visibleKwicInfo = typeOfKwicInfo;
          LOG.log(Level.INFO, "visibleKwicInfo={0}", visibleKwicInfo);
          switch (visibleKwicInfo) {
            // The overview refreshes context, metadata, tags and annotation tags together.
            case INFO_OVERVIEW:
              switchKwicLineInfoView(InfoType.INFO_OVERVIEW);
              showContext(uiConcordance.getLineInx());
              showMetadata(uiConcordance.getLineInx());
              showAttributes(uiConcordance.getLineInx());
              annotationView.showTags();
              break;
            case INFO_FULL_META:
              switchKwicLineInfoView(InfoType.INFO_DETAILVIEW);
              showMetadata(uiConcordance.getLineInx());
              break;
            case INFO_FULL_TEXT:
              switchKwicLineInfoView(InfoType.INFO_DETAILVIEW);
              showContext(uiConcordance.getLineInx());
              break;
            case INFO_FULL_ATTRIBS:
              switchKwicLineInfoView(InfoType.INFO_DETAILVIEW);
              showAttributes(uiConcordance.getLineInx());
              break;
          }
        }
        break;
      // Without a concordance the whole info area is hidden.
      case NO_CONCORDANCE:
        kwicInfoStackPane.setVisible(false);
        break;
    }
  }

  private void showSettingsAndLog() {

    // The settings pane is refreshed before it is shown over the hidden application area.
    uiSettings.update();
    uiSettings.setVisible(true);
    uiSettings.setDisable(false);
    applicationArea.setVisible(false);
  }

  private void hideSettingsAndLog() {

    uiSettings.setVisible(false);
    uiSettings.setDisable(true);
    applicationArea.setVisible(true);
    // Adds or removes the no-scroll stylesheet to match the saved setting; the contains check
    // keeps it from being added twice.
    String noScrollCss = CoREST.class.getResource("corest-noscroll.css").toExternalForm();
    if (AppData.saved.getUseScrollBars()) {
      scene.getStylesheets().remove(noScrollCss);
    }
    else if (!scene.getStylesheets().contains(noScrollCss)) {
      scene.getStylesheets().add(noScrollCss);
    }
    // Focus goes back to the query field so typing can resume right away.
    cqpQueryField.requestFocus();
  }

  // Sets the initial state of the GUI elements of the application pane.
  private void showApplicationPane() {

    // Corpus selector
    String myCorpus = AppData.saved.getMainCorpus();
    // The saved main corpus is restored only if the server still offers it; selecting it fires the
    // selector listener, which configures the GUI.
    if (!myCorpus.equals("") && corpusSelector.getItems().contains(myCorpus)) {
      corpusSelector.getSelectionModel().select(AppData.saved.getMainCorpus());
    }
    else {
      // Otherwise the first corpus in the sorted selector is chosen and saved as the corpus.
      corpusSelector.getSelectionModel().select(0);                               // default: 1st corpus in selector
      AppData.saved.setCorpus(corpusSelector.getSelectionModel().getSelectedItem().toString(), null);
    }
    // Filters
    assignFilterValues();
    // The filter area is shown or collapsed to match the restored checkbox state.
    setFiltersVisible(useFilterCheck.isSelected());
    // CQP query field
    cqpQueryField.setText(AppData.saved.getSimpleQuery());
    cqpQueryField.requestFocus();
    cqpQueryField.selectAll();
    // Concordance data
    uiConcordance.setSubCorpusSelectorDisable(true);   // disables until there is a concordance
  }

  private void setFiltersVisible(boolean val) {

    if (val) {
      // Visible height grows with the font: size 15 gives 29 + 19.5 = 48.5 pixels.
      filterControls.setMinHeight(29.0 + (1.3 * AppData.saved.getFontSize()));
      filterControls.setVisible(true);
    }
    else {
      // Minimum, maximum and preferred heights are all set to zero so the hidden area takes no
      // space in the control panel.
      filterControls.setMinHeight(0);
      filterControls.setMaxHeight(0);
      filterControls.setPrefHeight(0);
      filterControls.setVisible(false);
    }
  }


    @Override
    public void start(Stage primaryStage) {

        // Kept true while the GUI is built, so selector changes during setup are ignored until
        // onShowRequest clears it.
        isRequesting = true;

        // User window size management
        primaryStage.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number oldWidth, Number newWidth) {
                AppData.saved.setWindowWidth(newWidth.doubleValue());
            }
        });
        primaryStage.heightProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number oldHeight, Number newHeight) {
                AppData.saved.setWindowHeight(newHeight.doubleValue());
            }
        });
        primaryStage.xProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number oldX, Number newX) {
                AppData.saved.setWindowLeft(newX.doubleValue());
            }
        });
        primaryStage.yProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number oldY, Number newY) {
                AppData.saved.setWindowUpper(newY.doubleValue());
            }
        });

        // Logging
        try {
            // Logging is configured from a bundled resource; if it cannot be read, a note goes to
            // standard error and startup goes on.
            LogManager.getLogManager().readConfiguration(CoREST.class.getResourceAsStream("logging.properties"));
        } catch (IOException | SecurityException e) {
            System.err.println("logging.properties missing\n" + e.toString());
        }

        LOG.info("Application starting");

        // Initialise application framework data
        AppData.init(APP_EDITION, APP_SERVER, APP_STATUS, APP_VERSION, APP_VERSION_INFO, APP_NEEDS_SERVER_VERSION, true);

        // Instantiate history and requester
        history = History.getInstance(AppData.getUserDbPath(), AppData.getHistoryName());
        // The requester is built from the server address, port and path that AppData supplies,
        // plus the user database path.
        requester = new Requester(AppData.getServerUrl(), AppData.getServerPort(), AppData.getServerPath(), AppData.getUserDbPath());

        // Limit window size
        if (Screen.getPrimary().getVisualBounds().getWidth() < AppData.saved.getWindowWidth()) {
            AppData.saved.setWindowWidth((int) Screen.getPrimary().getVisualBounds().getWidth());
            AppData.saved.setWindowLeft(0.0);
        }
        if (Screen.getPrimary().getVisualBounds().getHeight() < AppData.saved.getWindowHeight()) {
            AppData.saved.setWindowHeight((int) Screen.getPrimary().getVisualBounds().getHeight());
            AppData.saved.setWindowUpper(0.0);
        }

        // BEGIN GUI INIT
        init_searchButton();
        init_corpusSelector();
        initCqpQueryField();

        // The filter area raises focus events that make the search button the default while a
        // filter field has focus.
        filterControls = new FilterFieldArea(maxFilterFields);
        filterControls.addEventHandler(ActionEvent.ACTION, e -> onFilterAction(e));

        // Main control panel
        final VBox mainControlPanel = new VBox(0);
        mainControlPanel.setPadding(new Insets(5));

        // Opens the settings and log pane.
        final GlyphButton showSettingsButton = new GlyphButton(GlyphButton.INFO, AppData.GUI_LARGE_GLYPH);
        showSettingsButton.setMinWidth(30);
        showSettingsButton.setOnAction(a -> onShowSettings(a));

        GlyphButton saveQueryButton;
        // Saves and loads the saved settings, including the query and corpus, as a .cor file.
        saveQueryButton = new GlyphButton(GlyphButton.SAVE, AppData.GUI_LARGE_GLYPH);
        saveQueryButton.setOnAction(event -> saveCorpusDialog(primaryStage, event));

        GlyphButton loadQueryButton;
        loadQueryButton = new GlyphButton(GlyphButton.LOAD, AppData.GUI_LARGE_GLYPH);
        loadQueryButton.setOnAction(event -> openCorpusDialog(primaryStage, event));

        HBox searchControls = new HBox(4);
        HBox.setHgrow(cqpQueryField, Priority.ALWAYS);
        HBox.setHgrow(searchControls, Priority.ALWAYS); // For resizing of textfield

        init_useFilterCheck();
        // Order of the controls: corpus selector, search button, query field, filter checkbox,
        // then file and settings buttons.
        searchControls.getChildren().addAll(corpusSelector, searchButton, cqpQueryField, useFilterCheck, saveQueryButton, loadQueryButton, showSettingsButton);
        HBox.setHgrow(filterControls, Priority.ALWAYS); // For resizing of filtercontrols
        mainControlPanel.getChildren().addAll(searchControls, filterControls);

        // Info viewers
        uiMetadata = new InfoboxGUI("Text");
        uiMetadata.addEventHandler(ActionEvent.ACTION, e -> onMetadataAction(e));

        uiContext = new InfoboxGUI("Context");
        uiContext.addEventHandler(ActionEvent.ACTION, e -> onContextAction(e));

        uiAttribs = new InfoboxGUI("Tags");
        uiAttribs.addEventHandler(ActionEvent.ACTION, e -> onAttribsAction(e));

        // Info navigator panel (concordance side panel)
        kwicOverviewSplitPane = new SplitPane();
        // The split pane uses the CSS id that hides its dividers.
        kwicOverviewSplitPane.setId(CssId.HIDDENSPLITTER);
        // The divider count matches the panel count: three boxes need two dividers, and four (with
        // the annotation box) need three.
        if (APP_EDITION.equals(AppData.Edition.STANDARD)) {
            kwicOverviewSplitPane.setDividerPositions(0.33, 0.66);
        } else {
            kwicOverviewSplitPane.setDividerPositions(0.25, 0.5, 0.75);
        }
        kwicOverviewSplitPane.setStyle("-fx-background-color: transparent;");

        // Annotation view
        annotationView = AnnotationGUI.getInstance();
        annotationView.setId(CssId.TOOLBOX);
        VBox.setVgrow(annotationView, Priority.ALWAYS);
        annotationView.addEventHandler(ActionEvent.ACTION, e -> onAnnotationAction(e));

        // Add info viewers to info navigator panel
        if (APP_EDITION.equals(AppData.Edition.STANDARD)) {
            kwicOverviewSplitPane.getItems().addAll(uiMetadata, uiContext, uiAttribs);
        } else {
            kwicOverviewSplitPane.getItems().addAll(uiMetadata, uiContext, uiAttribs, annotationView);
        }

        // Info viewer
        multiInfoBox = InfoViewerGUI.getInstance();
        multiInfoBox.setOwnerWindow(primaryStage);
        // Closing the detail viewer rebuilds the overview for the current line.
        multiInfoBox.btnClose.setOnAction(e -> onLineInfoRefresh(e));
        multiInfoBox.btnExportCitation.setOnAction(e -> onExportCitation(e));

        // Container for info navigator panel (concordance side panel) and info viewer
        kwicInfoStackPane = new StackPane();
        // Overview and detail viewer share one stack; it stays hidden until conc_DisplayLineInfo
        // shows a line.
        kwicInfoStackPane.getChildren().addAll(kwicOverviewSplitPane, multiInfoBox);
        kwicInfoStackPane.setVisible(false);
        kwicInfoStackPane.setStyle("-fx-background-color: transparent;");

        // Export current concordance to a card
        GlyphButton exportToCardButton = new GlyphButton(GlyphButton.EXPORT_DDO, AppData.GUI_LARGE_GLYPH);
        exportToCardButton.setOnAction(event -> saveConcordanceDialog(primaryStage, event));

        // Save concordance to file
        GlyphButton saveConcButton = new GlyphButton(GlyphButton.SAVE, AppData.GUI_LARGE_GLYPH);
        saveConcButton.setOnAction(event -> saveConcordanceDialogAlt(primaryStage, event));

        // Load concordance from file
        GlyphButton loadConcButton = new GlyphButton(GlyphButton.LOAD, AppData.GUI_LARGE_GLYPH);
        loadConcButton.setOnAction(event -> loadConcordanceDialog(primaryStage, event));

        HBox fileButtonBox = new HBox();
        fileButtonBox.setPadding(new Insets(2, 0, 0, 0));
        fileButtonBox.getChildren().addAll(saveConcButton, loadConcButton);
        searchControls.getChildren().add(fileButtonBox);

        // UIConcordance, the actual concordance view
        uiConcordance = UIConcordance.getInstance(requester, annotationView, primaryStage);
        uiConcordance.setPadding(new Insets(0, 1, 1, 1));
        uiConcordance.addEventHandler(ActionEvent.ACTION, e -> onConcordanceAction(e));

        HBox chartBox = new HBox();
        Label notImplementedLbl = new Label("Not implemented.");
        chartBox.getChildren().add(notImplementedLbl);

        // Concordance on top and line info below, split in half.
        kwicSplitPane = new SplitPane();
        kwicSplitPane.setId(CssId.HIDDENSPLITTER);
        kwicSplitPane.setPadding(new Insets(0));
        kwicSplitPane.getItems().addAll(uiConcordance, kwicInfoStackPane);
        kwicSplitPane.setOrientation(Orientation.VERTICAL);
        kwicSplitPane.setDividerPositions(0.5);

        // Main panel for concordances and results
        concModePane = new SplitPane();
        concModePane.setId(CssId.HIDDENSPLITTER);
        // The list tabs take a quarter of the width.
        concModePane.setDividerPositions(0.25);

        // Shortcut keys are handled on the whole main panel.
        concModePane.setOnKeyPressed(keyEvent -> onKeyShortcut(keyEvent));

        // TabPane for search histories, semaphor, and annotation in list view
        tabsLists = new TabPane();
        // Switches on the tab label: showing Matches while its list runs the Matches function puts
        // the concordance in match sort order, and showing Annotations refreshes the tag list.
        tabsLists.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Tab>() {
            @Override
            public void changed(ObservableValue<? extends Tab> observable, Tab oldValue, Tab newValue) {
                switch (newValue.getText()) {
                    case AppData.STR_MATCHES:
                        if (uiResultList.getFunction().equals(AppData.STR_MATCHES)) {
                            uiConcordance.setSortMode(UIConcordance.SORT_MATCH);
                        }
                        break;
                    case AppData.STR_ANNOTATIONS:
                        uiTagList.triggerFunction();
                        break;
                    case AppData.STR_DICT:
                        break;
                }
            }
        });
        // Tabs cannot be closed, so the index-based checks elsewhere stay valid.
        tabsLists.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        tabsLists.getStyleClass().add("floating");
        tabsLists.setFocusTraversable(false);

        Tab searchTab, annoTab;
        if (APP_EDITION == AppData.Edition.DSL) {
            dictTab = new Tab(AppData.STR_DICT); // content is set when semafor is OK
        }
        searchTab = new Tab(AppData.STR_SEARCHES);
        matchTab = new Tab(AppData.STR_MATCHES);
        // Disabled until a frequency list finishes for a non-empty concordance.
        matchTab.setDisable(true);
        annoTab = new Tab(AppData.STR_ANNOTATIONS);

        // The result list offers Matches as its default and Collocations with left and right
        // frequency sub-functions.
        uiResultList = new WordListGUI(primaryStage);
        uiResultList.setColumnNames("Match", AppData.STR_SCORE);
        uiResultList.addDefaultFunction(AppData.STR_MATCHES);
        uiResultList.addFunction(AppData.STR_COLLOCATIONS);
        uiResultList.addSubfunction(AppData.STR_FREQ_LEFT);
        uiResultList.addSubfunction(AppData.STR_FREQ_RIGHT);
        uiResultList.addEventHandler(ActionEvent.ACTION, e -> onResultListAction(primaryStage, e));
        matchTab.setContent(uiResultList);

        uiSearchList = new WordListGUI(primaryStage);
        uiSearchList.setColumnNames(AppData.STR_QUERY, AppData.STR_SCORE);
        uiSearchList.addEventHandler(ActionEvent.ACTION, e -> onSearchListAction(e));
        searchTab.setContent(uiSearchList);

        // The tag list can list corpus-scope or concordance-scope tags and has a delete button for
        // removing a tag.
        uiTagList = new WordListGUI(primaryStage);
        uiTagList.setColumnNames(AppData.STR_TAG, AppData.STR_COUNT);
        uiTagList.addDefaultFunction(AppData.STR_SCOPE_CORPUS);
        uiTagList.addFunction(AppData.STR_SCOPE_KWIC);
        uiTagList.setDeleteBtnVisible(true);
        uiTagList.addEventHandler(ActionEvent.ACTION, e -> onTagListAction(e));

        boolean isSemaforOk = false;
        // Only DSL asks the server whether semafor is available; on failure the dictionary tab
        // gets no content and a message is shown.
        if (APP_EDITION == AppData.Edition.DSL) {
            try {
                isSemaforOk = requester.reqSemafor();
            } catch (IOException ex) {
                serverError(ex);
            }
            if (isSemaforOk) {
                uiSemafor = new UISemafor(requester, AppData.saved);
                uiSemafor.addEventHandler(ActionEvent.ACTION, e -> onSemaforAction(e));
                dictTab.setContent(uiSemafor);
            } else {
                Messenger.modalMessage(Messenger.MessageType.NO_SEMAFOR_CONNECTION, AppData.saved);
            }
        }

        annoTab.setContent(uiTagList);

        // Adding order fixes the indexes 0, 1, 2 that the annotation and close handlers use.
        tabsLists.getTabs().addAll(searchTab, matchTab, annoTab);
        // The dictionary tab is added and put in front only when semafor is available.
        if (APP_EDITION == AppData.Edition.DSL && isSemaforOk) {
            tabsLists.getTabs().add(dictTab);
            tabsLists.getSelectionModel().select(dictTab);
        }

        // WEB DICTS
        tabsConcAndMore = new TabPane();
        tabsConcAndMore.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        tabsConcAndMore.getStyleClass().add("floating");
        tabsConcAndMore.setFocusTraversable(false);
        // Tab changes only matter in DSL, where opening the word-to-dictionary tab selects its
        // search tab.
        tabsConcAndMore.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends Tab> ov, Tab old_t, Tab new_t) -> onTabChanged(ov, old_t, new_t));
        concTab = new Tab(AppData.STR_CONCORDANCE);
        distributionTab = new Tab(AppData.STR_CHARTS);
        distributionTab.setDisable(true);

        concTab.setContent(kwicSplitPane);
        uiChart = new GUIDistributionChart();
        uiChart.setPadding(new Insets(-2, 0, 0, 0));
        VBox.setVgrow(uiChart, Priority.ALWAYS);
        HBox.setHgrow(uiChart, Priority.ALWAYS);
        distributionTab.setContent(uiChart);

        // The web dictionary tab is loaded with a base query address to which the looked-up word
        // is added.
        uiDDOWeb = new UIWebTab("http://ordnet.dk/ddo/ordbog?query=");
        ddoWebTab = new Tab(AppData.STR_DDO);
        ddoWebTab.setContent(uiDDOWeb);
        // DSL inserts the word-to-dictionary tab between the charts and the web dictionary.
        if (APP_EDITION == AppData.Edition.DSL) {
            uiWord2Dict = new UIWord2DictWeb("http://dictionary-test.example:8889/home?query=", uiSemafor, AppData.saved);
            word2DictTab = new Tab(AppData.STR_WORD2DICT);
            word2DictTab.setContent(uiWord2Dict);
            tabsConcAndMore.getTabs().addAll(concTab, distributionTab, word2DictTab, ddoWebTab);
        } else {
            tabsConcAndMore.getTabs().addAll(concTab, distributionTab, ddoWebTab);
        }

        concModePane.getItems().addAll(tabsLists, tabsConcAndMore);

        // Content area
        StackPane contentArea = new StackPane();
        contentArea.getChildren().add(concModePane);

        // Application area contains main controls and content area
        applicationArea = new VBox();
        applicationArea.getChildren().addAll(mainControlPanel, contentArea);
        VBox.setVgrow(contentArea, Priority.ALWAYS);
        // Hidden until onShowRequest finishes, so the settings and log pane shows the startup
        // console output meanwhile.
        applicationArea.setVisible(false);

        StackPane root = new StackPane();
        root.setId(CssId.ROOT);
        // Create log/settings GUI in Singleton and add it to StackPane
        uiSettings = SettingsAndLogGUI.getInstance(AppData.saved);

        // Empty the cache when a new settings file was created or in development
        if (AppData.saved.createdNewSettingsFile() || APP_STATUS.equals(AppData.Type.DEVELOPMENT)) {
            requester.emptyCache();
            uiSettings.console.appendText("CACHE CLEARED - ");
            logCacheSize();
        }

        uiSettings.addEventHandler(ActionEvent.ACTION, e -> onSettingsAction(e));

        // Settings lie beneath the application area in the root stack; visibility decides which
        // one the user sees.
        root.getChildren().addAll(uiSettings, applicationArea);
        HBox.setHgrow(applicationArea, Priority.ALWAYS);
        HBox.setHgrow(uiSettings, Priority.ALWAYS);
        // The root's minimum, maximum and preferred size all equal the saved window size, which
        // may have been shrunk to the screen above.
        root.setMinWidth(AppData.saved.getWindowWidth());
        root.setMinHeight(AppData.saved.getWindowHeight());
        root.setMaxWidth(AppData.saved.getWindowWidth());
        root.setMaxHeight(AppData.saved.getWindowHeight());
        root.setPrefWidth(AppData.saved.getWindowWidth());
        root.setPrefHeight(AppData.saved.getWindowHeight());
        primaryStage.setX(AppData.saved.getWindowLeft());
        primaryStage.setY(AppData.saved.getWindowUpper());
        // END GUI INIT

        // Look'n'feel
        init_scene(root);
        // The saved look-and-feel name picks one stylesheet; an unknown name adds none.
        switch (AppData.saved.getLookAndFeel()) {
            case "2019":
                scene.getStylesheets().add(CoREST.class.getResource("corest-2019.css").toExternalForm());
                break;
            case "2018":
                scene.getStylesheets().add(CoREST.class.getResource("corest-2018.css").toExternalForm());
                break;
            case "2017":
                scene.getStylesheets().add(CoREST.class.getResource("corest-2017.css").toExternalForm());
                break;
            case "2016":
                scene.getStylesheets().add(CoREST.class.getResource("corest-2016.css").toExternalForm());
                break;
            case "Classic":
                scene.getStylesheets().add(CoREST.class.getResource("corest-mini.css").toExternalForm());
                break;
            default:
        }
        uiSettings.selectLookAndFeel(AppData.saved.getLookAndFeel());

        //######################## Admin mode?
        if (APP_EDITION == AppData.Edition.DSL) {
            try {
                boolean subAdminMode = requester.reqAdminMode();
                AppData.setAdminMode(subAdminMode);
                uiSettings.setAdminCheck(subAdminMode);
                if (subAdminMode) {
                    uiSettings.console.appendText("\n*** ADMIN MODE ENABLED ***\n\n");
                } else {
                    uiSettings.console.appendText("\n*** ADMIN MODE DISABLED ***\n\n");
                }
            } catch (IOException ex) {
                serverError(ex);
            }
        } else {
            uiSettings.hideAdminMode();
        }

        // Keypresses
        scene.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent ke) {
                switch (ke.getCode()) {
                    case ESCAPE:
                        hideSettingsAndLog();
                        break;
                    default:
                        break;
                }
            }
        });

        primaryStage.setScene(scene);
        primaryStage.setTitle("CoREST " + AppData.getVersion() + " \u00b7 " + AppData.getEditionName());

        // Closing saves the settings; showing starts the server checks and corpus loading.
        primaryStage.setOnCloseRequest((WindowEvent windowEvent) -> {
            onCloseRequest(windowEvent);
        });

        primaryStage.setOnShown((WindowEvent windowEvent) -> {
            onShowRequest(windowEvent);
        });

        primaryStage.show();

        // Set initial font size
        uiSettings.setFontSize(AppData.saved.getFontSize()); // Change current item in settings
        ui_SetFontSize(AppData.saved.getFontSize()); // Change current item in listboxes
        // Restores the list tab that was in front when the window was closed.
        tabsLists.getSelectionModel().select(AppData.saved.getSelectedWordListTab());
    }


  /**
   * Check Java version, start framework.
   * 
   * @param args command line arguments
   */
  public static void main(String[] args) {
    // Accepts Java 8 ("1.8...") and any version string without the "1." prefix; "1.7.0" is
    // rejected and "11.0.2" is accepted.
    String thisVersion = System.getProperty("java.version");
    if (thisVersion.startsWith("1.8") || !thisVersion.startsWith("1.")) {
      launch(args);
    } else {
      StringBuilder msg = new StringBuilder();
      msg.append("Sorry, CoREST needs Java 8 (1.8) to run.\n");
      msg.append("Your current Java version is ").append(thisVersion).append("\n");
      msg.append("CoREST will quit now.");
      // A Swing dialog is used because JavaFX has not been launched at this point.
      JOptionPane.showMessageDialog(null, msg.toString());
      System.exit(0);
    }
  }
    
    private void onQueryFieldAction(ActionEvent t) {
        // Resets the field to the normal background before searching, removing any no-match
        // highlight.
        cqpQueryField.setStyle("-fx-font-size: " + AppData.saved.getFontSize() + "; -fx-control-inner-background: #FFFFFF;");
        // Searches only for a non-empty query, and only when the query field or a filter field has
        // focus.
        if(!cqpQueryField.getText().equals("") && (cqpQueryField.isFocused() || filterControls.isFilterFocused())) {
            qu_Corpus(true);
        }
    }
    
    private void onUseFilterToggled(ActionEvent t) {
        setFiltersVisible(useFilterCheck.isSelected());
        // A non-empty query is rerun at once so the results match the new filter state.
        if (!cqpQueryField.getText().equals("")) {
            qu_Corpus(true);
        }
    }
    
    private void onSearchDefaultChanged(ObservableValue observable, Boolean oldPropertyValue, Boolean newPropertyValue) {
        // Focus gained makes the search button the default, and focus lost releases it.
        searchButton.setDefaultButton(newPropertyValue);
    }
    
    private void onQueryFieldKeyTyped(KeyEvent ke) {
        cqpQueryField.setStyle("-fx-font-size: " + AppData.saved.getFontSize() + "; -fx-control-inner-background: #FFFFFF;");
    }
    
    private void onFilterAction(ActionEvent event) {
        // Filter focus events make the search button default, or stop it being default, just as
        // the query field does.
        Action.EventType action = filterControls.action.getActionType();
        switch(action) {
            case FILTER_GOT_FOCUS: {
                searchButton.setDefaultButton(true);
                break;
            }
            case FILTER_LOST_FOCUS: {
                searchButton.setDefaultButton(false);
                break;
            }
        }
    }
    
    private void onShowSettings(ActionEvent t) {
        showSettingsAndLog();
    }
    
    /**
     * Writes the saved settings, including query, corpus and filters, to a chosen .cor file;
     * cancelling does nothing.
     */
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
        // After loading a .cor file the application pane is restored from it, so its corpus,
        // filters and query take effect.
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
            // Opens the full metadata view for the current line.
            case INFO_FULL_VIEW_CLICKED: {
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
            // Full text view for the current line.
            case INFO_FULL_VIEW_CLICKED: {
                LOG.info("=> SHOW FULL VIEW INFO");
                conc_DisplayLineInfo(InfoType.INFO_FULL_TEXT, ConcordanceState.CONCORDANCE_EXISTS);
                break;
            }
            // Highlighted context text is copied as a citation with the text id and citation info
            // from the stored metadata.
            case INFO_TEXT_HIGHLIGHTED: {
                copyCitation(uiContext.getSelection(), metadata.getCtbId(), metadata.getDdoTextInfo());
                break;
            }
        }
    }
    
    private void onAttribsAction(ActionEvent event) {
        Action.EventType action = uiAttribs.action.getActionType();
        LOG.log(Level.INFO, ">>>ActionEvent {0} from uiAttribs<<<", action.toString());
        switch(action) {
            case INFO_FULL_VIEW_CLICKED: {
                LOG.info("=> SHOW FULL VIEW INFO");
                // Full attribute table view for the current line.
                conc_DisplayLineInfo(InfoType.INFO_FULL_ATTRIBS, ConcordanceState.CONCORDANCE_EXISTS);
                break;
            }
        }
    }
    
    private void onAnnotationAction(ActionEvent event) {
        LOG.info(">>>ActionEvent from annotationBox<<<");
        switch(annotationView.getActionType()) {
            // Each annotation change updates the current row's tag mark; the tag list is only
            // updated when the Annotations tab (index 2) is showing.
            case TAGGED_OK: {
                uiConcordance.addTagMarkToCurrentRow();
                if(tabsLists.getSelectionModel().getSelectedIndex() == 2) {
                    uiTagList.addListItem(annotationView.getTag());
                }
                break;
            }
            case NOTHING: {
                uiConcordance.focus();
                break;
            }
            case TAG_DELETED: {
                if(tabsLists.getSelectionModel().getSelectedIndex() == 2) {
                    uiTagList.removeListItem(annotationView.getTag());
                }
                break;
            }
            // The tag mark on the row is removed only when the row's last tag is deleted.
            case LAST_TAG_DELETED: {
                if(tabsLists.getSelectionModel().getSelectedIndex() == 2) {
                    uiTagList.removeListItem(annotationView.getTag());
                }
                uiConcordance.removeTagMarkFromCurrentRow();
                break;
            }
        }
    }
    
    private void onLineInfoRefresh(ActionEvent t) {
        // Sets the line index to its own value to reselect the line before the overview is
        // rebuilt.
        uiConcordance.setLineInx(uiConcordance.getLineInx());
        conc_DisplayLineInfo(InfoType.INFO_OVERVIEW, ConcordanceState.CONCORDANCE_EXISTS);
    }
    
    private void onExportCitation(ActionEvent t) {
        // Animates the button and copies the viewer's selection as a citation.
        Animations.bounce(multiInfoBox.btnExportCitation);
        copyCitation(multiInfoBox.getSelectedText(), multiInfoBox.getTextId(), multiInfoBox.getSpecialInfo());
    }
    
    private void saveConcordanceDialog(Stage stage, ActionEvent t) {
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("COR files (*.cor)", "*.cor");
        fileChooser.getExtensionFilters().add(extFilter);
        File file = fileChooser.showSaveDialog(stage);
        if(file != null) {
            uiConcordance.saveConcordance(file.getPath());
        }
    }
    
    private void saveConcordanceDialogAlt(Stage stage, ActionEvent t) {
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("COR files (*.cor)", "*.cor");
        fileChooser.getExtensionFilters().add(extFilter);
        File file = fileChooser.showSaveDialog(stage);
        if(file != null) {
            uiConcordance.saveConcordance(file.getPath());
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
        // The concordance reports what happened through a static action object, read here for each
        // event.
        Action.EventType action = UIConcordance.action.getActionType();
        LOG.log(Level.INFO, ">>>ActionEvent {0} from uiConcordance<<<", action.toString());
        FreqListItem flItem;
        switch(action) {
            case NULL: {
                LOG.info("=> NULL EVENT IGNORED");
                break;
            }
            case CONC_NO_MATCH: {
                // No match: the query field gets a highlight background and is selected;
                // onQueryFieldKeyTyped clears it on the next keystroke.
                cqpQueryField.setStyle("-fx-font-size: " + AppData.saved.getFontSize() + "; -fx-control-inner-background: #F69F91;");
                cqpQueryField.selectAll();
                break;
            }
            case CONC_FREQLIST_STARTING: {
                LOG.info("=> ADD QUERY TO HISTORY");
                uiResultList.deleteContent();
                // The all-matches row uses the query with a leading space, score 10000 and a
                // region over the whole reduced concordance; with 250 lines the region runs from 0
                // to 249.
                allMatchesRow = new WordTableRow(" " + AppData.saved.getSimpleQuery(),
                        10000, new MatchRegion(0L, uiConcordance.getReducedConcSize()-1L));
                uiResultList.addRow(allMatchesRow);
                break;
            }
            case CONC_FREQLIST_ROW_READY: {
                // Each row-ready event adds the next frequency item with its match, frequency and
                // position pointer.
                flItem = uiConcordance.getNextMatchListItem();
                LOG.log(Level.INFO, "=> ADD ROW TO FREQUENCY LIST: {0}", flItem.getMatch());
                uiResultList.addRow(new WordTableRow(flItem.getMatch(), flItem.getFreq(), flItem.getPointer()));
                break;
            }
            case CONC_FREQLIST_FINISHED: {
                LOG.info("=> SORT FREQUENCY LIST");
                // Sorted by word, then the all-matches row is reselected; the query is added to My
                // queries only while that function is showing.
                uiResultList.sortByWordAsc();
                uiResultList.selectWord(allMatchesRow.getWord());
                if(uiSearchList.getFunction().equals(AppData.STR_MYQUERIES)) {
                    uiSearchList.addListItem(cqpQueryField.getText().trim());
                }
                uiSearchList.selectWord(cqpQueryField.getText().trim());
                // The Matches tab stays disabled for an empty concordance.
                matchTab.setDisable(uiConcordance.getConcSize() == 0);
                break;
            }
            case CONC_LINE_SELECTED: {
                LOG.info("=> DISPLAY CONCORDANCE LINE INFO");
                // Keeps the current view type when a new line is selected.
                conc_DisplayLineInfo(visibleKwicInfo, ConcordanceState.CONCORDANCE_EXISTS);
                break;
            }
            case CONC_REQUEST_STARTING: {
                LOG.info("=> SHOW PROGRESS INDICATOR");
                searchButton.setSpinning(true);
                break;
            }
            case CONC_REQUEST_FINISHED: {
                LOG.info("=> HIDE PROGRESS INDICATOR & SELECT QUERY");
                // After the request the query is selected, the tag list is refreshed, and a
                // non-empty result goes into the corpus history.
                searchButton.setSpinning(false);
                cqpQueryField.selectAll();
                uiTagList.deleteContent();
                uiTagList.triggerFunction();
                if(uiConcordance.getConcSize() > 0) {
                    history.addItem(AppData.saved.getMainCorpus(), cqpQueryField.getText().trim());
                }
                break;
            }
            case CONC_SORTING_CHANGED: {
                LOG.info("=> CONCORDANCE WITHOUT FREQUENCY LIST");
                // Re-requests the concordance without a frequency list and keeps the all-matches
                // row selected.
                qu_SingleConcNoFreq(AppData.saved.getCqpQuery());
                uiResultList.selectWord(allMatchesRow.getWord());
                break;
            }
            case CONC_ANNOTATION_CHANGED: {
                LOG.info("=> UPDATE ANNOTATION LIST (IF VISIBLE)");
                // While the Annotations tab shows, the new quick tag is added and the replaced one
                // removed, both without '*'.
                if(tabsLists.getSelectionModel().isSelected(2)) {
                    uiTagList.addListItem(annotationView.getQuickTag().replace("*", ""));
                    uiTagList.removeListItem(uiConcordance.getReplacedQuickTag().replace("*", ""));
                }
                break;
            }
        }
    }
    
    private void onKeyShortcut(KeyEvent t) {
        // Shortcut+L selects and focuses the query field; Shortcut+T focuses the annotation input.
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
            // Writes the result list contents to a chosen text file.
            case LIST_EXPORT: {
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
            case LIST_RUN_FUNCTION: {
                switch(uiResultList.getFunction()) {
                    // Matches re-requests the concordance with a frequency list; skipped while a
                    // request runs.
                    case AppData.STR_MATCHES: {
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
                    // Collocations shows the sub-function menu and either selects the first entry
                    // or reruns the chosen one.
                    case AppData.STR_COLLOCATIONS: {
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
            case LIST_RUN_SUBFUNCTION: {
                LOG.info("   RUN_SUBFUNCTION");
                // Fetches the context statistics off the UI thread and fills the result list afterwards
                Task<Void> contextStatTask = new Task<Void>() {
                    @Override protected Void call() throws Exception {
                        String freqReqType = "";
                        // Maps the selected sub-function to a list type; an unmatched name leaves
                        // the empty string.
                        switch(uiResultList.getSubfunction()) {
                            case AppData.STR_FREQ_LEFT: {
                                freqReqType = ReqArgSet.LISTTYPE_FRQ_L;
                                break;
                            }
                            case AppData.STR_LL_LEFT: {
                                freqReqType = ReqArgSet.LISTTYPE_SALIENCE_L;
                                break;
                            }
                            case AppData.STR_FREQ_RIGHT: {
                                freqReqType = ReqArgSet.LISTTYPE_FRQ_R;
                                break;
                            }
                            case AppData.STR_LL_RIGHT: {
                                freqReqType = ReqArgSet.LISTTYPE_SALIENCE_R;
                                break;
                            }
                        }
                        // Uses the current corpus, not the main corpus, with the unfiltered CQP
                        // query.
                        ReqArgSet args = new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, AppData.saved.getCorpus());
                        args.add(ReqArgSet.Attrib.CORP_QUERY, AppData.saved.getCqpQuery());
                        args.add(ReqArgSet.Attrib.WORD_LISTTYPE, freqReqType);
                        try {
                            AppData.frequencies = requester.reqContextFreqs(args);
                        }
                        catch(IOException ex) {
                            // On failure an empty list is stored, so the display loop adds nothing
                            // and only stops the spinner.
                            AppData.frequencies = new FreqList();
                            serverError(ex);
                        }
                        Platform.runLater(() -> {
                            while(AppData.frequencies.hasNextItem()) {
                                FreqListItem flItem = AppData.frequencies.getNextItem();
                                // Items with frequency zero are skipped.
                                if(flItem.getFreq() > 0) {
                                    uiResultList.addRow(new WordTableRow(flItem.getMatch(), flItem.getFreq(), flItem.getPointer()));
                                }
                            }
                            searchButton.setSpinning(false);
                        });
                        // The flag is cleared on the worker thread before the display block may
                        // have run.
                        isRequesting = false;
                        return null;
                    }
                };
                Thread thread = new Thread(contextStatTask);
                thread.setDaemon(false);
                // A new thread is built each time but only started when no other request runs.
                if(!isRequesting) {
                    isRequesting = true;
                    searchButton.setSpinning(true);
                    thread.start();
                }
                break;
            }
            case LIST_ITEM_ACTIVATED: {
                switch(uiResultList.getFunction()) {
                    case AppData.STR_COLLOCATIONS:
                    if(isRequesting) {
                        break;
                    }
                    else {
                        // Both sides are padded with spaces so the pieces join into one CQP query.
                        String query = " " + AppData.saved.getCqpQuery() + " ";
                        String selection = " \"" + uiResultList.getSelectedWord()+ "\" ";
                        switch(uiResultList.getSubfunction()) {
                            case AppData.STR_FREQ_LEFT: {
                                // Left context: selected word, one optional token, then the query;
                                // for query Q and word w this gives ' "w" []? Q '. Right context
                                // puts the optional token and the word after the query.
                                query = selection + "[]?" + query;
                                break;
                            }
                            case AppData.STR_LL_LEFT: {
                                query = selection + "[]?" + query;
                                break;
                            }
                            case AppData.STR_LL_RIGHT: {
                                query += "[]?" + selection;
                                break;
                            }
                            case AppData.STR_FREQ_RIGHT: {
                                query += "[]?" + selection;
                                break;
                            }
                        }
                        // Runs without a frequency list so the collocation list stays in place.
                        qu_SingleConcNoFreq(query);
                        break;
                    }
                    case AppData.STR_MATCHES: {
                        if(isRequesting) {
                            break;
                        }
                        else {
                            // Activating the all-matches row restores its query to the field and
                            // runs it again with a frequency list.
                            if(uiResultList.getSelectedRow().equals(allMatchesRow)) {
                                String q = allMatchesRow.getWord().trim();
                                cqpQueryField.setText(q);
                                String cqpQuery = QueryConverter.toCqp(q, activeCorpusProperties.getHasSimpleOrtho());
                                qu_SingleConcAndFreq(cqpQuery);
                            }
                            else {
                                // Jumping to a match's position only works in match sort order;
                                // otherwise the user is asked to sort first.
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

    private void onSearchListAction(ActionEvent event) {
        Action.EventType action = uiSearchList.action.getActionType();
        LOG.log(Level.INFO, ">>>ActionEvent {0} from uiSearchList<<<", action.toString());
        String funct;
        switch (action) {
            case LIST_ITEM_ACTIVATED: // Select word in search list
                searchButton.setDefaultButton(true);
                // The activated entry becomes the saved simple query before the search runs.
                AppData.saved.setSimpleQuery(uiSearchList.getSelectedWord());
                funct = uiSearchList.getFunction();
                switch (funct) {
                    case AppData.STR_MYQUERIES: // My Queries => show concordance
                        cqpQueryField.setText(uiSearchList.getSelectedWord());
                        concTab.setText(AppData.STR_CONCORDANCE);
                        qu_Corpus(true);
                        break;
                    default: // other lists => search for that word
                        // Entries from other lists are searched with a "%" prefix before
                        // conversion.
                        cqpQueryField.setText("%" + uiSearchList.getSelectedWord());
                        concTab.setText(AppData.STR_CONCORDANCE);
                        qu_Corpus(true);
                        break;
                }
                break;

            case LIST_RUN_FUNCTION: // Select function in search list
                funct = uiSearchList.getFunction();
                LOG.log(Level.INFO, "FUNCTION SELECTED: {0}", funct);
                switch (funct) {
                    case AppData.STR_MYQUERIES:
                        // My queries shows the stored history of the main corpus and hides
                        // sub-functions.
                        uiSearchList.setSubFunctionVisible(false);
                        uiSearchList.setList(history.getHistory(AppData.saved.getMainCorpus()));
                        break;
                    default:
                        uiSearchList.setSubFunctionVisible(true);
                        // Other functions load their feature menu from the server.
                        requestSalienceFeatures(funct, AppData.saved.getMainCorpus());
                        break;
                }
                break;

            case LIST_RUN_SUBFUNCTION: // Select sub-function in search list
                String subf = uiSearchList.getSubfunction();
                // An empty sub-function selection requests nothing.
                if (!subf.equals("")) {
                    LOG.log(Level.INFO, "Run salience on: {0}", subf);
                    ReqArgSet args = new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, AppData.saved.getMainCorpus());
                    args.add(ReqArgSet.Attrib.WORD_LISTNAME, uiSearchList.getFunction());
                    args.add(ReqArgSet.Attrib.WORD_SUBLISTNAME, subf);
                    try {
                        // Rows of the salience list are appended to the search list.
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
            case LIST_DELETE_BTN_CLICKED: // remove a tag from annotations database
                // Deletes the tag in corpus scope (empty query) or for the current concordance
                // query in KWIC scope.
                AnnotationGUI.annotations.removeTag(AppData.saved.getCorpus(), uiTagList.getSelectedWord(),
                        uiTagList.getWordlistFunction().equals(AppData.STR_SCOPE_CORPUS) ? "" : AppData.saved.getCqpQuery());
                break;
            case LIST_RUN_FUNCTION: // list corpus or concordance tags
                uiTagList.setColumnNames(AppData.STR_TAG, AppData.STR_COUNT);
                ObservableList<WordTableRow> rowList;
                switch (uiTagList.getFunction()) {
                    // KWIC scope lists the tags of the current query, corpus scope all tags of the
                    // corpus.
                    case AppData.STR_SCOPE_KWIC:
                        rowList = AnnotationGUI.annotations.getConcordanceTags(AppData.saved.getCorpus(),
                                AppData.saved.getCqpQuery());
                        uiTagList.setList(new ArrayList<>(rowList));
                        break;
                    case AppData.STR_SCOPE_CORPUS:
                        rowList = AnnotationGUI.annotations.getCorpusTags(AppData.saved.getCorpus());
                        uiTagList.setList(new ArrayList<>(rowList));
                        break;
                }
                break;
            case LIST_EMPTY: // remove all displayed tags for this corpus or concordance
                // Emptying the list clears the concordance and the info views.
                conc_Delete();
                break;
            case LIST_ITEM_ACTIVATED: // a tag has been selected, show instances
                conc_DisplayTags();
                break;
        }
    }

    private void onSemaforAction(ActionEvent event) {
        UISemafor.ActionType action = uiSemafor.getActionType();
        LOG.log(Level.INFO, ">>>ActionEvent {0} from uiSemafor<<<", action.toString());
        switch (action) {
            case LIST_ITEM_ACTIVATED:
                searchButton.setDefaultButton(true);
                // An activated lemma is searched with a "%" prefix and without a
                // word-to-dictionary lookup.
                AppData.saved.setSimpleQuery(uiSemafor.getSelectedLemma());
                cqpQueryField.setText("%" + uiSemafor.getSelectedLemma());
                qu_Corpus(false);
                break;
            case LOOKED_UP_WORD:
                // A looked-up word brings the dictionary tab to the front.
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
            case CLEAR_CACHE:
                // Empties the cache and logs the new size.
                requester.emptyCache();
                uiSettings.console.appendText("CACHE CLEARED - ");
                logCacheSize();
                break;
            case CLEAR_HISTORY:
                // Deletes the main corpus's history; the list on screen is cleared only when it
                // shows My queries.
                history.deleteAll(AppData.saved.getMainCorpus());
                // if searchlist is current => empty list
                if (uiSearchList.getFunction().equals(AppData.STR_MYQUERIES)) {
                    uiSearchList.deleteContent();
                    uiSettings.console.appendText("HISTORY DELETED\n");
                }
                break;
            case HIDE_SETTINGS_PANE:
                hideSettingsAndLog();
                break;
            case CHANGE_FONTSIZE: // from settings and log
                ui_SetFontSize(uiSettings.getFontSize());
                break;
            case ADMIN_ON:
                try {
                    // After switching admin mode, the mode is read back from the server and
                    // logged; the switch call's own result is replaced by that.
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

        // The Matches tab (index 1) is saved as Searches (0), because that tab is disabled after
        // startup until a concordance exists.
        int tabInx = tabsLists.getSelectionModel().getSelectedIndex();
        if (tabInx == 1) {
            tabInx = 0;
        }
        AppData.saved.setSelectedWordListTab(tabInx);
        // Writes all saved settings, including the window geometry kept up to date by the stage
        // listeners.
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

        // Startup sequence: server version, compatibility check, corpus list and annotation
        // versions, then the application pane.
        uiSettings.console.appendText("Server version ");
        String serverVersion = testServerCompatibility();
        uiSettings.console.appendText(serverVersion + "\n");
        uiSettings.console.appendText("Server is " + APP_SERVER.toString() + "\n");
        // "Unknown" means the version could not be read; the warning is shown but startup goes on.
        if (serverVersion.equals("Unknown")){
          
            // WARNING 
            Messenger.modalMessage(Messenger.MessageType.NO_SERVER, AppData.saved);
        }
 
        // Only the part before '#' has to equal the version the client needs; "2020.0#17" gives
        // "2020.0". "Unknown" fails this check as well.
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
                            APP_VERSION, APP_VERSION_INFO, APP_NEEDS_SERVER_VERSION, true);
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
        // Fills availableCorporaProperties, or leaves it null after a failure.
        requestCorpusList(); // fills availableCorporaProperties
        if (availableCorporaProperties == null) {
            Messenger.modalMessage(Messenger.MessageType.NO_SERVER, AppData.saved);
        }

        corpusNames = FXCollections.observableArrayList();
        // copy the data model to data view
        isRequesting = true;
        for (int i = 0; i < availableCorporaProperties.size(); i++) {
            LOG.log(Level.INFO, "Checking corpus #{0}: ", i);
            CorpusDescriptor infoItem = availableCorporaProperties.getItem(i);
            // Only corpora active for this edition are listed and checked.
            if (infoItem.getIsActive(AppData.getEdition())) {
                String corpusItem = availableCorporaProperties.getItem(i).getCorpusName();
                uiSettings.console.appendText(" * " + corpusItem + " – version ");
                corpusNames.add(corpusItem);
                String knownVersion = AnnotationGUI.annotations.getVersion(corpusItem);
                String thisVersion = availableCorporaProperties.getItem(i).getVersion();
                // No stored version means the corpus is new to the annotations, so the current
                // version is recorded as known.
                if (knownVersion.equals("")) {
                    AnnotationGUI.annotations.setVersion(corpusItem, thisVersion);
                    knownVersion = thisVersion;
                }
                uiSettings.console.appendText(knownVersion);

                // On a corpus version change, the server maps the stored annotation positions from
                // the old version to the new one; after that the new version is recorded and the
                // cache emptied.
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
        // The selector shows the corpus names in alphabetical order.
        corpusSelector.setItems(corpusNames.sorted(Comparator.comparing(String::toString)));
        LOG.log(Level.INFO, "CORPUS LIST: \n{0}", corpusNames.toString());

        // main pane to front
        hideSettingsAndLog();
        // Cleared before showApplicationPane so that its corpus selection fires the listener that
        // configures the GUI.
        isRequesting = false;
        showApplicationPane();
    }
}
