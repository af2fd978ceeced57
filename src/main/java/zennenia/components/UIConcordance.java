/*
 * Hosts the concordance panel: a toolbar for sub-corpus, reduction, sort, page and export controls
 * above a three-column table of KWIC lines. newConcordance sends the query on a background thread,
 * and the JavaFX thread then runs processConcordanceData, which fetches the result and fills the
 * table page by page through getConcPage and displayConcordancePage. The current page (1-based)
 * and line (0-based within the page) are kept in static indices, and the getters turn them into a
 * global index as line + PAGE_SIZE * (page - 1). Other components learn of changes through Action
 * events: each is set with prepare and then sent with fire, in that order.
 */
package zennenia.components;

import cmrs.basics.Output;
import cmrs.basics.TextReader;
import cmrs.basics.TextWriter;
import cmrs.corest.client.Requester;
import cmrs.corest.data.AppData;
import cmrs.corest.data.ConcTableRow;
import cmrs.corpus.ConcPage;
import cmrs.corpus.Concordance;
import cmrs.corpus.DistriMatches;
import cmrs.corpus.FreqList;
import cmrs.corpus.FreqListItem;
import cmrs.corpus.MatchRegion;
import cmrs.request.ConcPageReqArg;
import cmrs.request.ReqArgSet;
import cmrs.serializer.CorestSerializer;

import zennenia.CssId;
import zennenia.Messenger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

/**
 * A single shared VBox built through getInstance; most widgets and the concordance are static, so
 * every caller sees the same state.
 */
public class UIConcordance extends VBox {

    private static final Logger LOG = Logger.getLogger(
        UIConcordance.class.getName());

    /**
     * Holds the only instance; set on the first getInstance call, after which the arguments of
     * later calls are ignored.
     */
    private static UIConcordance instance;

    /**
     * Labels shown in the sort ChoiceBox; newConcordance maps the selected label to a ReqArgSet
     * sort constant, and any label not matched there requests SORT_NONE.
     */
    public static final String SORT_DEFAULT = "Corpus order";
    public static final String SORT_LEFT    = "Left sorted";
    public static final String SORT_MATCH   = "Match sorted";
    public static final String SORT_RIGHT   = "Right sorted";

    /**
     * Two spaces added before the left context and after the right context of lines quick-tagged
     * "-"; the cell factories look for this prefix or suffix to grey such lines out.
     */
    public static final String LINE_DEL_MARK = "  ";

    /**
     * Copied from the newConcordance argument so that the later processConcordanceData run knows
     * whether to walk freqList.
     */
    private boolean makeFreqList;

    private final Requester       requester;
    private final AnnotationGUI   myAnnotations;
    /**
     * Static and public, so every method and other components read and replace the same object; it
     * is replaced on load, delete, tag view and every fetch.
     */
    public static Concordance     concordance;

    // The concPageInx and concLineInx are accessible through public getters and setters.
    // We must make sure that they never contain invalid values.
    private static int             concPageInx, concLineInx;
    
    /**
     * Backing list of the table, shared by all rows; row indices in it match concLineInx within
     * the current page.
     */
    private static final ObservableList<ConcTableRow> CONC_TABLE_DATA = 
                FXCollections.observableArrayList();
    /**
     * Quick tag a row had before the last key-press annotation, kept so listeners of
     * CONC_ANNOTATION_CHANGED can read it through getReplacedQuickTag.
     */
    private        String          oldQuickTag;
    /**
     * Sum of the total-match frequencies from the last setSubCorpora call, shown as " of N" by
     * displayConcSize.
     */
    private        int             totalMatchCount;
    /**
     * Last frequencies passed to setSubCorpora, kept so toggling the Totals box can rebuild the
     * sub-corpus list.
     */
    private        DistriMatches   absRelFreqs;

    // Declare widgets here
    private static HBox            concToolBar;
    private static HBox            pageButtonBox;
    private static HBox            boxExportConc;      // export concordance
    private static Button          prevPageButton, nextPageButton;    
    private static GlyphButton     btnExportConc;      // -> ConcToolBar
    private static Label           countLabel, 
                                   reducedLabel,
                                   totalLabel;
    private static ChoiceBox       selConcPage;
    private static ChoiceBox       selConcSort;
    private static ChoiceBox       selSubCorpus;
    private static ChoiceBox       selReduction;
    private static CheckBox        chkAbsRel;
    private static TableView<ConcTableRow> tblConcordance;
    private static TableColumn     concLeftCol, concMatchAndRightCol;
    
    /**
     * Event carrier shared by all listeners; callers set its type with prepare and then call fire,
     * which dispatches an ActionEvent on this panel.
     */
    public static Action action;
    /**
     * True from the start of newConcordance until its result is handed back on the JavaFX thread;
     * while set, newConcordance and the sort and reduction listeners do nothing.
     */
    private boolean isBusy;

    /**
     * Shared failure path for server requests: clears the requester cache, shows the modal message
     * and logs, with a fixed text when no exception is given.
     */
    private void serverError(IOException ex) {
        requester.emptyCache();
        Messenger.modalMessage(Messenger.MessageType.NO_SERVER_CONNECTION, 
                                                             AppData.saved);
        if (ex == null) LOG.severe("No Server Connection");
        else LOG.severe(ex.getMessage());
    }
    
    public MatchRegion getContext(int inx) {
        return concordance.matchDump.getMatchRegion(inx + Concordance.PAGE_SIZE * (concPageInx - 1));
    }
    
    /**
     * Match region of the currently selected line, using the same page-to-global conversion as
     * getContext.
     */
    public static MatchRegion getMatchRegion() {
        return concordance.getCqpBeginEndPositions(concLineInx + Concordance.PAGE_SIZE * (concPageInx - 1));
    }

    /**
     * Same conversion for any page and line; export uses it to look up tags on pages that are not
     * displayed.
     */
    public static MatchRegion getMatchRegion(int pageNumber, int lineIndex) {
        return concordance.getCqpBeginEndPositions(lineIndex + Concordance.PAGE_SIZE * (pageNumber - 1));
    }
    
    /**
     * Reads the selected line from the page currently set on the concordance, so it is only
     * meaningful once a page has been displayed.
     */
    public static String[] getOrthoLines() {
        return concordance.getCurrentPage().getLineOrthoOnly(concLineInx);
    }
    
    /**
     * Corpus position of a line of the current page, indexed globally as in getContext.
     */
    public long getCqpPosition(int inx) {
        return concordance.getCqpPosition(inx + Concordance.PAGE_SIZE * (concPageInx - 1));
    }

    /**
     * Restores a concordance saved by saveConcordance and shows its first page; getConcPage may
     * still ask the server for page 1 if the stored data has no such page.
     */
    public void loadConcordance(String filePath) {
        TextReader concReader = new TextReader(filePath);
        String theConc = concReader.readText();
        concordance = new CorestSerializer().toConcordance(theConc);
        concReader.close();
        // The page is stored on the concordance before concPageInx is set, and
        // displayConcordancePage reads both.
        concordance.setPage(getConcPage(1), 1);
        concPageInx = 1;
        displayConcordancePage();
        populateNavigationChoiceBox();
        displayConcSize();
    }

    /**
     * Serializes the whole concordance to XML through CorestSerializer, the format loadConcordance
     * reads back.
     */
    public void saveConcordance(String filePath) {
        String concString = new CorestSerializer().toXml(concordance);
        TextWriter concWriter = new TextWriter(filePath);
        concWriter.write(concString);
        concWriter.close();
    }
    
    public int getConcSize() {
        return concordance.getTotalSize();
    }

    public long getReducedConcSize() {
        return concordance.getActualSize();
    }
    
    /**
     * Advances concordance.freqList; the freq-list loop in processConcordanceData ends only when
     * items are taken this way.
     */
    public FreqListItem getNextMatchListItem() {
        return concordance.freqList.getNextItem();
    }
    
    public int getPageInx() {
        return concPageInx;
    }

    public int getLineInx() {
        return concLineInx;
    }

    /**
     * No range check: callers must pass a page between 1 and the concordance's page count, because
     * the getters and page selector assume that range.
     */
    public void setPageInx(int pageInx) {
        concPageInx = pageInx;
    }

    public void setLineInx(int lineInx) {
        concLineInx = lineInx;
    }
    
    /**
     * -1 means no line is selected; the page-change handlers set it before loading a page, and
     * displayConcordancePage then sets it to 0.
     */
    public void resetLineInx() {
        concLineInx = -1;
    }
    
    public void resetPageInx() {
        concPageInx = 1;
    }
    
    public void incLineInx() {
        concLineInx++;
    }
    
    public void incPageInx() {
        concPageInx++;
    }
    
    public void decLineInx() {
        concLineInx--;
    }
    
    public void decPageInx() {
        concPageInx--;
    }

    /**
     * Replaces the shared concordance with an empty one without touching the table or the
     * controls.
     */
    public void init() {
        concordance = new Concordance();
    }
    
    /**
     * Replaces the table's whole inline style, so any other inline style set on it is dropped.
     */
    public void setFontSize(int fs) {
        tblConcordance.setStyle("-fx-font-size: " + fs);
    }
    
    public String getReplacedQuickTag() {
        return oldQuickTag;
    }

    public void setSortable(boolean canSort) {
        // disable re-sorting when the concordance is not loaded
        selConcSort.setDisable(!canSort);
    }
    
    public void setSortMode(String sortMode) {
        selConcSort.getSelectionModel().select(sortMode);
    }

    /**
     * Rebuilds the sub-corpus list from either the total counts (Totals checked) or the
     * distribution, skipping zero counts, and selects the most frequent entry. That selection
     * fires the selSubCorpus listener, which starts a new concordance for it.
     */
    public void setSubCorpora(DistriMatches freqs) {
        selSubCorpus.getItems().clear();
        totalMatchCount = freqs.totalMatchList.getSumOfFreqs();
        absRelFreqs = freqs;
        FreqList freqList;
        // The checkbox picks which list is shown; totalMatchCount is always taken from the total
        // list.
        if (chkAbsRel.isSelected()) freqList = freqs.totalMatchList;
        else                        freqList = freqs.distributionList;
        int maxVal = 0, maxI = -1;
        for (int i = 0; i < freqList.size(); i++) {
            FreqListItem flItem = freqList.getItem(i);
            int val = flItem.getFreq();
            // do not add subcorpus if its freq is 0, i.e. add if > 0
            if (val > 0) {        
                // Pads the name to 15 characters and appends the grouped count, e.g. "news" with
                // 12345 becomes "news" followed by 11 spaces and "12,345"; the selSubCorpus
                // listener later splits off the name at the first space.
                String item = String.format("%1$-15s", flItem.getMatch());
                item += Output.format("###,###,###", val);
                selSubCorpus.getItems().add(item);
            }
            // find most frequent subcorpus
            if (val > maxVal) {  
                // Index in the ChoiceBox rather than in freqList, since zero entries are skipped;
                // a new maximum is always above zero and so was just added as the last item.
                maxI = selSubCorpus.getItems().size() - 1; 
                maxVal = val;
            }
        }
        // With all counts at zero, maxI stays -1 and nothing valid is selected.
        selSubCorpus.getSelectionModel().select(maxI);
    }

    public void setSubCorpusSelectorDisable(boolean isDisabled) {
        selSubCorpus.setDisable(isDisabled);
        chkAbsRel.setDisable(isDisabled);
    }
    
    public void setSubCorpusSelectorVisible(boolean isVisible) {
        selSubCorpus.setVisible(isVisible);
        chkAbsRel.setVisible(isVisible);
    }
    
    public void focus() {
        tblConcordance.requestFocus();
    }
    
    public int getSelectedInx() {
        return tblConcordance.getSelectionModel().getSelectedIndex();
    }
    
    /**
     * Compares the visible sort label, so it reflects the control rather than the sort the server
     * used for the shown concordance.
     */
    public boolean sortMode_IsMatch() {
        return selConcSort.getSelectionModel().getSelectedItem().
                                                       equals(SORT_MATCH);
    }
    
    /**
     * Marks the row at concLineInx and puts it back with set so the list reports a change and the
     * table redraws; the selection is saved first and restored afterwards.
     */
    public void addTagMarkToCurrentRow() {
        int selectedLine = getSelectedInx();
        ConcTableRow row = CONC_TABLE_DATA.get(concLineInx);
        row.addFullTagMark();
        CONC_TABLE_DATA.set(concLineInx, row);
        tblConcordance.getSelectionModel().select(selectedLine);
    }
    
    public void removeTagMarkFromCurrentRow() {
        ConcTableRow row = CONC_TABLE_DATA.get(concLineInx);
        row.removeFullTagMark();
        CONC_TABLE_DATA.set(concLineInx, row);
    }
  
    /**
     * Enables the buttons according to position, e.g. with 3 pages: page 1 disables only previous,
     * page 3 only next; a single page disables both.
     */
    private void adjustNavigationButtonStatus() {
        LOG.info("adjustNavigationButtonStatus()");
        if (concPageInx <= 1) prevPageButton.setDisable(true);
        else                       prevPageButton.setDisable(false);
        int maxPages = concordance.getSizeInPages();
        LOG.log(Level.INFO, "CONCORDANCE HAS {0} PAGES", maxPages);  
        if (concPageInx >= maxPages) nextPageButton.setDisable(true);
        else                              nextPageButton.setDisable(false);
    }
    
    /**
     * Returns the page held by the concordance or, when none is held, requests its lines from the
     * server using that page's match regions; after a failed request the empty ConcPage created
     * beforehand is returned, which export treats as the end.
     */
    private ConcPage getConcPage(int inx) {
        LOG.log(Level.INFO, "GETTING ConcPage {0}", inx);
        ConcPage page = concordance.getPage(inx);
        // A null page means it has not been fetched yet.
        if (page == null) {
            ArrayList<MatchRegion> kwicPosList = concordance.getMatchList(inx);
            ConcPage concPage = new ConcPage();
            ConcPageReqArg req = new ConcPageReqArg(AppData.saved.getCorpus(), kwicPosList);
            try {
                concPage = requester.reqConcPage(req);
            } catch (IOException ex) {
                serverError(ex);
            }
            return concPage;
        } 
        return page;
    }
   
    // Attempts to fetch concordance from server (if it is not already
    // loaded into the concordance object) and handle the different cases.
    //
    private void processConcordanceData() {
        // Collects the result of the request sent by newConcordance; a null or empty result is
        // reported as CONC_NO_MATCH.
        concordance = requester.fetchConcordance();
        
        if (concordance != null && concordance.getTotalSize() != 0) {  
            
            // All calls to freqList must be inside the makeFreqList check !!
            if (makeFreqList) {              
                // The loop below does not advance freqList itself; each CONC_FREQLIST_ROW_READY
                // only ends when a listener takes the item, for example with getNextMatchListItem.
                action.prepare(Action.EventType.CONC_FREQLIST_STARTING);    
                action.fire();
                while (concordance.freqList.hasNextItem()) {
                    action.prepare(Action.EventType.CONC_FREQLIST_ROW_READY);    
                    action.fire();
                }
                action.prepare(Action.EventType.CONC_FREQLIST_FINISHED);    
                action.fire();
            } 
            
            // Buttons and page list are set before the page is shown, because
            // displayConcordancePage selects concPageInx - 1 in the page list.
            adjustNavigationButtonStatus();
            populateNavigationChoiceBox();
            displayConcordancePage();   
            action.prepare(Action.EventType.CONC_LINE_SELECTED);    
            action.fire();
            displayConcSize();
            this.setDisable(false);
            btnExportConc.setDisable(false);
          
        } else {
            action.prepare(Action.EventType.CONC_NO_MATCH);    
            action.fire();
        }        
        // Sent in both branches, so listeners waiting for the request always get an end signal.
        action.prepare(Action.EventType.CONC_REQUEST_FINISHED);    
        action.fire();
    }
  
    /**
     * Rebuilds the table from the concordance's current page, greys lines quick-tagged "-", then
     * selects and scrolls to the first line and syncs the buttons and page list.
     */
    private void displayConcordancePage() {
        // While rows are added, concLineInx is kept in step with the row being built, so
        // getMatchRegion() and getOrthoLines() refer to that line during the loop.
        concLineInx = 0;
        CONC_TABLE_DATA.clear();
        tblConcordance.refresh();
        while (concordance.getCurrentPage().hasNextLine()) {
            String[] concLine = concordance.getCurrentPage().getNextLine();
            String qTag = myAnnotations.getQuickTag();
            // Columns of concLine are left context, match and right context; the deletion mark
            // goes on the outer ends, where the cell factories look for it.
            if (qTag.equals("-")) {
                concLine[2] = concLine[2] + LINE_DEL_MARK;
                concLine[0] = LINE_DEL_MARK + concLine[0];
            }
            CONC_TABLE_DATA.add(new ConcTableRow(concLine[0], 
                                                 concLine[1], 
                                                 concLine[2], qTag));
            concLineInx++;
        }
        // Back to the first line after the loop; it matches the row selected next.
        concLineInx = 0;
        tblConcordance.getSelectionModel().select(concLineInx);
        adjustNavigationButtonStatus();
        // The page list is 0-based while concPageInx is 1-based; the page listener sees the same
        // page number and does not reload.
        selConcPage.getSelectionModel().select(concPageInx - 1);
        tblConcordance.scrollTo(0);
    }

    /**
     * Returns the panel to its empty state: fresh concordance, cleared rows and labels, page 1
     * with no line, and all navigation and export controls disabled.
     */
    public void deleteConcordance() {
        concordance = new Concordance();
        CONC_TABLE_DATA.clear();
        concPageInx = 1;
        concLineInx = -1;
        prevPageButton.setDisable(true);
        nextPageButton.setDisable(true);
        selConcPage.setDisable(true);
        selConcSort.setDisable(true);
        selReduction.setDisable(true);
        btnExportConc.setDisable(true);
        selConcPage.getItems().clear();
        countLabel.setText("");
        reducedLabel.setText("");
        totalLabel.setText("");
    }
    
    /**
     * Shows the lines annotated with a tag instead of a query result: with corpus scope the dump
     * covers the whole corpus, otherwise it is limited to the current CQP query.
     */
    public void showTagConc(String tag, String tagScope, int selectedValue) {
        concordance = new Concordance();
        // STR_SCOPE_CORPUS selects the whole corpus by passing an empty query to getCqpDumpList.
        if (tagScope.equals(AppData.STR_SCOPE_CORPUS)) {
            concordance.setCqpMatchDump(
                AnnotationGUI.annotations.getCqpDumpList(AppData.saved.getCorpus(), tag, ""));
        } else {
            concordance.setCqpMatchDump(
                AnnotationGUI.annotations.getCqpDumpList(AppData.saved.getCorpus(), tag, 
                                                         AppData.saved.getCqpQuery()));
        }
        // The size is passed as text, built from the selectedValue count.
        concordance.setSize(selectedValue + "");
        concordance.setPage(getConcPage(1), 1);
        concPageInx = 1;
        displayConcordancePage();
        populateNavigationChoiceBox();
        displayConcSize();
    }
 
    /**
     * Fills the count labels, e.g. 1 gives "1 match" and 12345 gives "12,345 matches";
     * reducedLabel is shown only when the total exceeds Concordance.MAX_SIZE.
     */
    private void displayConcSize() {
        LOG.info("displayConcSize()");
        String items = " matches";
        if  (concordance.getTotalSize() == 1) items = " match";
        countLabel.setText(Output.format("###,###,###", 
                                         concordance.getTotalSize()) + items);
        if (concordance.getTotalSize() > Concordance.MAX_SIZE) reducedLabel.setText(" >2000");
        else                  reducedLabel.setText("");
        // The " of N" total only makes sense while the sub-corpus selector is shown.
        if (selSubCorpus.isVisible()) {
            totalLabel.setText(" of " + Output.format("###,###,###", 
                                                       totalMatchCount));
        }
        else totalLabel.setText("");
    }
    
    /**
     * Shows the page holding a 0-based global line and selects that line, e.g. with a page size of
     * 50, position 120 gives page 120 / 50 + 1 = 3.
     */
    public void jumpToPosition(long position) {
        LOG.log(Level.INFO, "FIRST MATCH AT LINE: {0}", position);
        // Integer division plus one gives the 1-based page, so positions 0 to 49 fall on page 1
        // with a page size of 50.
        concPageInx = (int) (position / Concordance.PAGE_SIZE + 1);
        LOG.log(Level.INFO, "CONC PAGE INX: {0}", concPageInx);
        concordance.setPage(getConcPage(concPageInx), concPageInx);
        displayConcordancePage();
        int matchLineInx;
        // Works out the line within the page: for position 120 on page 3 this is 120 % 100 = 20;
        // on page 1 the position is already below the page size, so it is its own line index.
        if (concPageInx > 1) 
            matchLineInx = (int) (position % ((concPageInx - 1) * Concordance.PAGE_SIZE));
        else
            matchLineInx = (int) (position % (concPageInx * Concordance.PAGE_SIZE));
        LOG.log(Level.INFO, "MATCH LINE INX: {0}", matchLineInx);
        concLineInx = matchLineInx;
        tblConcordance.scrollTo(matchLineInx);
        tblConcordance.getSelectionModel().select(matchLineInx);
    }
    
    //
    // COMPOSITE STRING WITH FILTERS, separated by '/'.
    //
    public static String getFiltersAsText(int maxFilters) {
        // Joins the first maxFilters non-empty filter values with '/' and prefixes one more, e.g.
        // "noun", "", "past" gives "/noun/past"; all empty gives "/". getFilterValues must have at
        // least maxFilters entries.
        String attString = "";
        for (int i = 0; i < maxFilters; i++) {
            String filterValue = AppData.saved.getFilterValues().get(i);
            if (!filterValue.equals("")) {
                attString += filterValue + "/";
            }
        }
        // Removes the single trailing separator left by the loop.
        attString = attString.replaceAll("/$", "");
        return "/" + attString;
    }
    
    //
    // APPLY FILTERS. If value is negative (starts with '-'),
    // filter will be negated.
    //
    public static String applyFilters(String queryString) {     
        // openingBracketPosition stays 0 for bracketed queries; only the simplified form
        // recomputes it.
        int openingBracketPosition = 0, closingBracketPosition;
        String filterValue;
        String attString = "", value;
        int i;

        // Without the filter setting the query is returned unchanged.
        if (AppData.saved.getUseFilterProp()) {
            closingBracketPosition = queryString.lastIndexOf(']');

            // IF THE QUERY WAS ENTERED IN SYMPLIFIED FORM, IT HAS TO BE PREPROCESSED:
            if (closingBracketPosition == -1) {
                // COMPOSE QUERY WITH FILTERS
                String[] components = queryString.split("\"");
                // A query without ']' is taken as a quoted word: splitting "\"house\"" on quotes
                // gives ["", "house"], which becomes [word="house"]; text after the first quoted
                // word is appended with its quotes restored.
                components[1] = "[word=\"" + components[1] + "\"]";
                queryString = components[1];
                for (i = 2; i < components.length; i++)
                    queryString += components[i] + "\"";

                // RECALCULATE (bracket positions have changed after preprocessing) 
                openingBracketPosition = queryString.lastIndexOf('[');
                closingBracketPosition = queryString.lastIndexOf(']');    
            }

            // Each non-empty filter i becomes an att<i> constraint, e.g. values "noun", "",
            // "-past" give ' &att0="noun" &att2!="past"'; the index is kept even when earlier
            // values are empty.
            List<String> filterValues = AppData.saved.getFilterValues();
            for (i = 0; i < filterValues.size(); i++) {
                filterValue = AppData.saved.getFilterValues().get(i);
                if (!filterValue.equals("")) {
                    // CHECK IF NEGATED
                    if (filterValue.startsWith("-")) {
                        value = filterValue.substring(1);
                        attString += " &att" + i + "!=" + "\"" + value + "\"";
                    } else {
                        attString += " &att" + i + "=" + "\"" + filterValue + "\"";
                    }
                }
            }

            // Inserts the constraints just before the last ']', e.g. [word="house"] becomes
            // [word="house" &att0="noun"]; in a multi-token query only the last token is
            // constrained.
            queryString = queryString.substring(0, openingBracketPosition+1) +
                          queryString.substring(openingBracketPosition+1, closingBracketPosition) +
                          attString + queryString.substring(closingBracketPosition, queryString.length());
        }
        return queryString;     
    }
    
    //
    // NEW CONCORDANCE IS CREATED, WITH FREQLIST BEING CONSTRUCTED OR NOT.
    //
    public synchronized void newConcordance(
            boolean makeFreqList, String queryString) {  
        // Calls made while a request is in flight are dropped rather than queued; synchronized
        // only guards the check of isBusy and setting it.
        if (!isBusy) {
            isBusy = true;
            // An empty string means reuse the saved query, as the sub-corpus and reduction
            // listeners do.
            if (queryString.equals("")) queryString = AppData.saved.getCqpQuery();     
            String makeFreqListString = ReqArgSet.INCLUDEFREQ_NO;
            if (makeFreqList) makeFreqListString = ReqArgSet.INCLUDEFREQ_YES;
            LOG.log(Level.INFO, "newConcordance called with qeryString={0}", queryString);
            LOG.log(Level.INFO, "makeFreqList={0}", makeFreqList);
            this.makeFreqList = makeFreqList;
            LOG.log(Level.INFO, "newConcordance running...");
            deleteConcordance();
            setDisable(true);
            // Filters are applied after the empty-query substitution, so a saved query gets them
            // too.
            queryString = applyFilters(queryString);
            String cqpQuery = queryString;
            String corpusName = AppData.saved.getCorpus();
            LOG.log(Level.INFO, "CURRENT CORPUS: {0}", corpusName);
            LOG.log(Level.INFO, "QUERY STRING  : {0}", cqpQuery);
            // SORT_DEFAULT has no case, so "Corpus order" sends SORT_NONE.
            String postprocess = ReqArgSet.SORT_NONE;
            String selectedSort = selConcSort.getSelectionModel().getSelectedItem().toString();
            switch (selectedSort) {
                case SORT_LEFT     : postprocess = ReqArgSet.SORT_LEFT; break;
                case SORT_RIGHT    : postprocess = ReqArgSet.SORT_RIGHT; break;
                case SORT_MATCH    : postprocess = ReqArgSet.SORT_MATCH; break;
            }
            // "All" is sent as "0", any other choice as its number, e.g. "200".
            String reduceTo = "0";
            String selectedReduction = selReduction.getSelectionModel().getSelectedItem().toString();
            if (!selectedReduction.equals("All")) reduceTo = selectedReduction;
            final ReqArgSet reqArg = new ReqArgSet(ReqArgSet.Attrib.CORP_NAME, corpusName);
            reqArg.add(ReqArgSet.Attrib.CORP_QUERY, cqpQuery);
            reqArg.add(ReqArgSet.Attrib.CONC_INCLUDEFREQ, makeFreqListString);
            reqArg.add(ReqArgSet.Attrib.CONC_SORT, postprocess);
            reqArg.add(ReqArgSet.Attrib.CONC_MAXLINES, reduceTo);

            // The request runs off the JavaFX thread so the UI stays responsive; the result is
            // handed back with Platform.runLater because processConcordanceData touches widgets.
            Task getConcordanceTask = new Task<Void>() {
                @Override protected Void call() throws Exception {
                    try {
                        requester.reqConcordance(reqArg);
                    } catch (IOException ex) {
                        LOG.severe(ex.toString());
                        serverError(ex);
                    }
                    LOG.info("TASK getConcordanceTask FINISHED");
                    // isBusy is cleared before processConcordanceData, so events fired from there
                    // may start a new request; if the request failed, processing still runs and
                    // normally ends with CONC_NO_MATCH.
                    Platform.runLater(() -> {
                        selConcSort.setDisable(false);
                        selReduction.setDisable(false);
                        isBusy = false;
                        processConcordanceData();
                    });
                    return null;
                }
            };
            LOG.info("STARTING getConcordanceTask THREAD");
            action.prepare(Action.EventType.CONC_REQUEST_STARTING);
            action.fire();
            // CONC_REQUEST_STARTING is fired before the thread starts, so its listeners always run
            // before the later CONC_REQUEST_FINISHED.
            new Thread(getConcordanceTask).start();
            LOG.info("TASK getConcordanceTask SHOULD BE RUNNING");
        }
    }
    
    /**
     * Lists pages 1 to getSizeInPages as the items; clearing fires the page listener, which
     * ignores the empty list.
     */
    private void populateNavigationChoiceBox() {
        LOG.info("populateNavigationChoiceBox()");
        int maxPages = concordance.getSizeInPages();
        selConcPage.getItems().clear();
        for (int i = 1; i <= maxPages; i++) {
            selConcPage.getItems().add(i);
        }
        // Item index is the page number minus one, matching the selection done by
        // displayConcordancePage.
        selConcPage.getSelectionModel().select(concPageInx - 1);
        selConcPage.setDisable(false);
    }
    
    /**
     * Builds the table with left-context, match-and-right and quick-tag columns bound to
     * ConcTableRow properties, and wires the mouse and key handlers that move the selection,
     * change pages and apply quick tags.
     */
    private void constructConcordanceTable() {    
        TableColumn concTagCol = new TableColumn(); 
        concLeftCol    = new TableColumn(); 
        concMatchAndRightCol   = new TableColumn();
    
        concLeftCol.setCellValueFactory(
            new PropertyValueFactory("left"));  
        concMatchAndRightCol.setCellValueFactory(
            new PropertyValueFactory("matchAndRight"));
        concTagCol.setCellValueFactory(
            new PropertyValueFactory("quickTag")); 
       
        concLeftCol.setSortable(false);
        concMatchAndRightCol.setSortable(false);
        concTagCol.setSortable(false);     
        tblConcordance = new TableView();
        tblConcordance.setEditable(false);
        Label emptyConcLbl = new Label("");
        
        // Set table column widths proportionally to the width of the table
        tblConcordance.widthProperty().addListener((observable, oldValue, newValue) -> {
            // Leaves 50 px for the tag column and splits the rest 43/55, e.g. a 1050 px table
            // gives 430 px and 550 px; min and max are both set so the widths stay fixed.
            double maxWidth = tblConcordance.getWidth() - 50;
            concLeftCol.setMaxWidth(0.43 * maxWidth);   
            concLeftCol.setMinWidth(0.43 * maxWidth);   
            concMatchAndRightCol.setMaxWidth(0.55 * maxWidth); 
            concMatchAndRightCol.setMinWidth(0.55 * maxWidth);  
            concTagCol.setMaxWidth(50);
            concTagCol.setMinWidth(50);    
            // Try to hide row header
            Pane header = (Pane) tblConcordance.lookup("TableHeaderRow");
            // lookup only finds the header once the table skin exists, so the check is repeated on
            // each width change until it is hidden; the isVisible test keeps it from being done
            // twice.
            if (header != null && header.isVisible()) { 
                header.setMaxHeight(0);
                header.setMinHeight(0);
                header.setPrefHeight(0);
                header.setVisible(false);
                header.setManaged(false);       
            }
        });
       
        tblConcordance.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tblConcordance.setPlaceholder(emptyConcLbl);
        
        // Right-aligned so the left context ends next to the match.
        concLeftCol.setCellFactory(new Callback<TableColumn, TableCell>() {
            public TableCell<ConcTableRow, String> call(TableColumn p) {
                TableCell<ConcTableRow, String> cell;
                cell = new TableCell<ConcTableRow, String>() {
                    @Override public void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        if (!isEmpty()) {          
                            this.setTextFill(Color.BLACK); 
                            if (item.startsWith(LINE_DEL_MARK)) {
                                this.setTextFill(Color.GRAY);
                            }
                            setText(item);
                        }
                        else setText(null);
                    }
                };
                // Alignment and overrun are set once per cell, not per update.
                cell.setStyle("-fx-alignment: CENTER-RIGHT;");
                // Cuts text at the start, keeping the words nearest the match visible.
                cell.setTextOverrun(OverrunStyle.LEADING_ELLIPSIS);
                return cell;
            }
        });
       
        // Unlike the left cells, these keep the default alignment and overrun, so long lines are
        // cut at the end.
        concMatchAndRightCol.setCellFactory(new Callback<TableColumn, TableCell>() {
            public TableCell call(TableColumn param) {
                return new TableCell<String, String>() {
                    @Override public void updateItem(String item, boolean empty) { 
                        super.updateItem(item, empty);
                        if (!isEmpty()) {           
                            this.setTextFill(Color.BLACK); 
                            if (item.endsWith(LINE_DEL_MARK)) {
                                this.setTextFill(Color.GRAY);
                            }
                            setText(item);
                        }
                        else setText(null);
                    }
                };
            }
        });
                
        tblConcordance.getColumns().addAll(concLeftCol, concMatchAndRightCol, concTagCol);
        tblConcordance.setItems(CONC_TABLE_DATA);
        
        // A click outside the rows is pulled back to the last line; otherwise concLineInx follows
        // the clicked row, and CONC_LINE_SELECTED is sent in both cases.
        tblConcordance.setOnMouseClicked((MouseEvent event) -> {
            int clickedInx = tblConcordance.getSelectionModel().getSelectedIndex();
            if (clickedInx > concordance.getCurrentPageSize() - 1) {
                tblConcordance.getSelectionModel().select(
                    concordance.getCurrentPageSize() - 1);
            } 
            else concLineInx = tblConcordance.getSelectionModel().getSelectedIndex();
            action.prepare(Action.EventType.CONC_LINE_SELECTED);
            action.fire();
        });
      
        // Ctrl+A focuses the annotation search box; plain keys move and page like the buttons,
        // ENTER auto-annotates, and a digit, letter, '-' or space becomes the quick tag of the
        // current line.
        tblConcordance.setOnKeyPressed((KeyEvent event) -> {
            // Without a concordance, no key does anything here, which keeps the row lookups below
            // from running on an empty table.
            if (concordance.isEmpty) return;
            if (event.isControlDown()) {
                switch (event.getCode()) {
                    case A:
                        myAnnotations.setFocusToSearchBox();   
                        break;
                    default: break;
                }
            } else if (!event.isAltDown() && !event.isMetaDown() && !event.isShortcutDown()) {
                switch (event.getCode()) {
                    case ENTER:
                        myAnnotations.autoAnnotate();
                        break;
                    case LEFT: 
                        // If navigation button is enabled
                        if (!prevPageButton.isDisabled()) {
                            // Same steps as the previous-page button; the button state is used as
                            // the bound, so page 1 cannot go lower.
                            concLineInx = -1;    
                            concPageInx--;
                            concordance.setPage(getConcPage(concPageInx), concPageInx);
                            displayConcordancePage();
                            adjustNavigationButtonStatus();
                            action.prepare(Action.EventType.CONC_LINE_SELECTED);
                            action.fire();
                        }
                        break;
                    // Only moves the index; the table's own key handling moves the visible
                    // selection.
                    case UP: 
                        if (concLineInx > 0) concLineInx--;
                        action.prepare(Action.EventType.CONC_LINE_SELECTED);
                        action.fire();
                        break;
                    case RIGHT: 
                        // If navigation button is enabled
                        if (!nextPageButton.isDisabled()) {
                            concPageInx++;
                            concLineInx = -1;
                            concordance.setPage(getConcPage(concPageInx), concPageInx);
                            displayConcordancePage();
                            adjustNavigationButtonStatus();
                            action.prepare(Action.EventType.CONC_LINE_SELECTED);
                            action.fire();
                        }
                        break;
                    // Below the last line the index stays put and the selection is set one row
                    // higher.
                    case DOWN: 
                        if (concLineInx < concordance.getCurrentPageSize() - 1) {
                            concLineInx++;
                        }
                        else tblConcordance.getSelectionModel().select(
                            concordance.getCurrentPageSize() - 2);
                        action.prepare(Action.EventType.CONC_LINE_SELECTED);
                        action.fire();
                        break;
                    default: {
                        if ("LIST".equals("FUNCT_TAGS")) {
                            Messenger.modalMessage("Changing annotations is only possible " +
                                     "in the original KWIC concordance.", AppData.saved);
                            break;
                        }
                        // Keys without text, such as function keys, throw on charAt(0) and are
                        // given '$', which the range test below rejects.
                        char tag;
                        try {
                            tag = Character.toUpperCase(event.getText().charAt(0));
                        } catch (StringIndexOutOfBoundsException e) {
                            // Trying to access charAt(0) of an empty String  
                            tag = '$';  // no usable tag
                        }
                        // Letters are upper-cased first, so 'a' and 'A' give the same tag.
                        if (    (tag >= '0' && tag <= '9') || 
                                (tag >= 'A' && tag <= 'Z') || 
                                (tag == '-') || (tag == ' ')) {
                            
                            ConcTableRow row = CONC_TABLE_DATA.get(concLineInx);
                            // Kept before the row changes, both for getReplacedQuickTag and for
                            // the mark checks below.
                            oldQuickTag = row.getQuickTag();
                            
                            // Typing the tag the row already has does nothing, so no annotation or
                            // event is sent.
                            if (!("" + tag).equals(oldQuickTag)) {
                                // Space clears the quick-tag mark before the space itself is
                                // stored as the tag.
                                if (tag == ' ') row.removeQuickTagMark();
                                row.setQuickTag(tag);
                                // A '*' in the previous tag means the row had a full-tag mark,
                                // which is put back after the new tag is set.
                                if ((oldQuickTag.contains("*"))) row.addFullTagMark();
                                myAnnotations.quickAnnotate("" + tag);
                                CONC_TABLE_DATA.set(concLineInx, row);
                                // Only a change to or from "-" touches the text: to "-" adds the
                                // deletion padding, from "-" removes it, so the grey rendering
                                // follows the tag.
                                if (tag == '-' || oldQuickTag.equals("-")) {
                                    if (tag == '-') {
                                        row.setLeft(LINE_DEL_MARK + row.getLeft());
                                        row.setMatchAndRight(row.getMatchAndRight() + LINE_DEL_MARK);
                                    } else {
                                        row.setLeft(row.getLeft().replace(LINE_DEL_MARK, ""));
                                        row.setMatchAndRight(row.getMatchAndRight().replace(LINE_DEL_MARK, ""));
                                    }
                                }
                                // The selection is put back after set replaces the row;
                                // CONC_ANNOTATION_CHANGED then tells listeners the tag changed.
                                tblConcordance.getSelectionModel().select(concLineInx);
                                action.prepare(Action.EventType.CONC_ANNOTATION_CHANGED);
                                action.fire();
                            }
                        }
                    }
                }
            }          
        });    
    }
    
    /**
     * Writes every non-deleted line as left, match, right and quick tag separated by tabs; a null
     * file, as from a cancelled dialog, writes nothing.
     */
    private void export(File file) {
        if (file != null) {
            int i, j;
            TextWriter writer = new TextWriter(file.getPath());
            MatchRegion mr;
            ConcPage page;
            String[] line;
            String qTag;
            // write all lines except those tagged as deleted
            for (i = 1; i <= concordance.getSizeInPages(); i++) {
                // Pages not yet held are fetched from the server; setPage is not called, so the
                // displayed page stays as it is.
                page = getConcPage(i);
                // An empty page, including the one returned after a failed request, ends the
                // export.
                if (page.getSize() == 0) break;
                for (j = 0; j < page.getSize(); j++) {   
                    mr = getMatchRegion(i, j);
                    qTag = myAnnotations.getQuickTag(mr);
                    // Lines quick-tagged "-" are left out of the file.
                    if (!qTag.equals("-")) {
                        line = page.getLine(j);
                        writer.writeLine(line[0] + "\t" + line[1] + "\t" + 
                                                          line[2] + "\t" + qTag);
                    }
                }
            }
            writer.close();
        }
    }
    
    /**
     * Creates the panel on first use; not synchronized, so it is meant to be called from one
     * thread.
     */
    public static UIConcordance getInstance(
            Requester requester, AnnotationGUI myAnnotations, Stage stage) {
        if (instance == null) {
            instance = new UIConcordance(requester, myAnnotations, stage);
        } 
        return instance;
    }
    
    /**
     * Builds all controls and wires their listeners; constructConcordanceTable runs last because
     * the table handlers use the buttons created before it.
     */
    private UIConcordance(Requester requester, AnnotationGUI myAnnotations, Stage stage) {

        // fire sends a plain ActionEvent on this panel; listeners read the type stored by prepare.
        action = new Action() {
            @Override
            public void fire() {
                UIConcordance.this.fireEvent(new ActionEvent());
            }
        };

        setId(CssId.TOOLBOX);
        
        this.requester = requester;
        this.myAnnotations = myAnnotations;
 
        // Page 0 is a state before any concordance; every loading path sets page 1 before showing
        // lines.
        concPageInx = 0;
        concLineInx = -1;
        isBusy = false;
        
        // prev/next page buttons
        
        prevPageButton = new GlyphButton(GlyphButton.LEFT);
        prevPageButton.setFocusTraversable(false); 
        // Clicking previous or next goes back or forward one page and selects its first line; the
        // button states come from displayConcordancePage.
        prevPageButton.setOnAction((ActionEvent event) -> {
            concLineInx = -1;     
            concPageInx--;
            concordance.setPage(getConcPage(concPageInx), concPageInx);
            displayConcordancePage();
            action.prepare(Action.EventType.CONC_LINE_SELECTED);
            action.fire();
        });
      
        nextPageButton = new GlyphButton(GlyphButton.RIGHT);
        nextPageButton.setFocusTraversable(false);
        nextPageButton.setOnAction((ActionEvent event) -> {
            concPageInx++; 
            concLineInx = -1;
            concordance.setPage(getConcPage(concPageInx), concPageInx);
            displayConcordancePage();
            action.prepare(Action.EventType.CONC_LINE_SELECTED);
            action.fire();
        });
        
        selSubCorpus = new ChoiceBox();
        selSubCorpus.setFocusTraversable(false); 
        // Choosing a sub-corpus stores it in the saved settings and reruns the current query with
        // a frequency list; null comes when the list is cleared.
        selSubCorpus.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue ov, String oldValue, String selectedSubCorpus) {
                LOG.log(Level.INFO, "Selected corpus item: {0}", selectedSubCorpus);
                if (selectedSubCorpus != null) {
                    // " +?" matches one space at a time, so tokens[0] is the text before the first
                    // space, e.g. "news" from the padded entry.
                    String[] tokens = selectedSubCorpus.split(" +?");    
                    final String subcorpus = tokens[0];
                    AppData.saved.setSubCorpus(subcorpus);
                    newConcordance(true, "");
                }
            }    
        });
        
        pageButtonBox = new HBox(); 
        pageButtonBox.setPadding(new Insets(4, 0, 0, 0));
        pageButtonBox.getChildren().addAll(prevPageButton, nextPageButton);
        
        countLabel = new Label();
        reducedLabel = new Label();
        reducedLabel.setTextFill(Color.FIREBRICK);
        totalLabel = new Label();
        HBox countLabelBox = new HBox();
        countLabelBox.setPadding(new Insets(5, 5, 0, 5));
        countLabelBox.getChildren().addAll(countLabel, reducedLabel, totalLabel);
        
        selConcPage = new ChoiceBox();
        selConcPage.setFocusTraversable(false); 
        selConcPage.setMaxWidth(35);
        // Loads the chosen page when it differs from the current one, so selections made in
        // displayConcordancePage do not trigger a reload.
        selConcPage.getSelectionModel().selectedIndexProperty().
                                        addListener((ObservableValue<? extends Number> ov, 
                                        Number oldValue, Number value) -> {           
            // populateNavigationChoiceBox clears the items and fires this listener, and an empty
            // list has no page to look up.
            if (selConcPage.getItems().isEmpty()) return;
            int newValue = value.intValue();
            int selectedInx = (int) selConcPage.getItems().get(newValue);
            if (selectedInx != concPageInx) {
                concLineInx = -1;    
                concPageInx = selectedInx;
               concordance.setPage(getConcPage(concPageInx), concPageInx);
               displayConcordancePage();
               action.prepare(Action.EventType.CONC_LINE_SELECTED);
               action.fire();
            }
        });
    
        // Changing the sort only fires CONC_SORTING_CHANGED; the new request is left to listeners
        // of that event.
        selConcSort = new ChoiceBox();
        selConcSort.setFocusTraversable(false); 
        selConcSort.getItems().addAll(SORT_MATCH, SORT_DEFAULT, SORT_LEFT, SORT_RIGHT);
        // Index 0 is SORT_MATCH, the first item added.
        selConcSort.getSelectionModel().select(0);  // DEFAULT = 0 (M) 
        selConcSort.valueProperty().addListener(new ChangeListener<String>() {
            @Override public void changed(ObservableValue ov, String value, String selectedOperand) {
                if (!isBusy) {
                    LOG.info("* boxConcSort CALLS newConcMinusFreqList()");  
                    action.prepare(Action.EventType.CONC_SORTING_CHANGED);
                    action.fire();
                }
            }    
        });
        
        selReduction = new ChoiceBox();
        selReduction.setTooltip(new Tooltip("Select max. number of concordance lines"));
        selReduction.setFocusTraversable(false);
        // "All" means no limit; the numbers are passed as maximum line counts by newConcordance.
        selReduction.getItems().addAll("All","100","200","300","400","500");
        selReduction.getSelectionModel().select(0);  // DEFAULT = 0
        // A new reduction reruns the saved query without a frequency list, unless a request is
        // already running.
        selReduction.valueProperty().addListener(new ChangeListener<String>() {
            @Override public void changed(ObservableValue ov, String unselectedCorpus, 
                                                               String selectedOperand) {
                if (!isBusy) {
                    LOG.info("* boxReduction CALLS newConcMinusFreqList()");
                    newConcordance(false, "");
                }
            }    
        });
        
        btnExportConc = new GlyphButton(GlyphButton.EXPORT);
        // showSaveDialog blocks until the dialog closes and returns null on cancel, which export
        // ignores.
        btnExportConc.setOnAction((ActionEvent event) -> {
            FileChooser fileChooser = new FileChooser();
            FileChooser.ExtensionFilter extFilter =
            new FileChooser.ExtensionFilter("Text files (*.txt)", "*.txt");
            fileChooser.getExtensionFilters().add(extFilter);
            File file = fileChooser.showSaveDialog(stage);
            export(file);
        });
        
        // BOX CONTAINING THE CONCORDANCE EXPORT BUTTON
        boxExportConc = new HBox(5);
        // The growing box with right alignment pushes the counts and controls to the right edge of
        // the toolbar.
        HBox.setHgrow(boxExportConc, Priority.ALWAYS); 
        boxExportConc.getChildren().addAll(
            countLabelBox, selReduction, selConcSort, selConcPage, 
                                           pageButtonBox, btnExportConc);
        boxExportConc.setAlignment(Pos.CENTER_RIGHT);
        
        // CHECK BOX FOR ABSOLUTE VS. RELATIVE FREQUENCIES OF MATCHES
        chkAbsRel = new CheckBox("Totals");
        chkAbsRel.setTranslateY(5);
        chkAbsRel.setTranslateX(2);
        chkAbsRel.setFocusTraversable(false); 
        // Toggling Totals rebuilds the sub-corpus list from the stored frequencies, which
        // reselects an entry and so starts a new concordance.
        chkAbsRel.selectedProperty().addListener((observable, oldValue, newValue) -> {
            setSubCorpora(absRelFreqs);
        });
        
        // CONCORDANCE TOOLBAR HBOX
        concToolBar = new HBox(4);
        concToolBar.setPadding(new Insets(3, 0, 5, 1));
        concToolBar.getChildren().addAll(selSubCorpus, chkAbsRel, boxExportConc);
        
        // Builds the table after the toolbar controls, which its key handler reads.
        constructConcordanceTable();
        
        // adding toolbar
        this.getChildren().addAll(concToolBar, tblConcordance);
        VBox.setVgrow(tblConcordance, Priority.ALWAYS); 
    }
}
