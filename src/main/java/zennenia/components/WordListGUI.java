/*
 * Builds a JavaFX panel with a word/count table, a function choice box, an optional subfunction
 * choice box, and buttons to delete a row or export the table. Two lists are kept side by side:
 * tableData backs the table and its visible, possibly sorted order, while defaultList keeps
 * insertion order so clearing the sort can restore it. Each user action prepares an Action event
 * type and fires an ActionEvent on the panel. Listeners then read state back through getters such
 * as getFunction, getSubfunction and getSelectedWord. addListItem and removeListItem change a
 * word's count by one, put the word at the head of both lists, and briefly clear the sort order
 * while doing so.
 */
package zennenia.components;

import cmrs.basics.TextWriter;
import cmrs.corest.data.AppData;
import cmrs.corest.data.WordTableRow;
import cmrs.corpus.FreqList;
import cmrs.corpus.FreqListItem;

import zennenia.CssId;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;

public class WordListGUI extends VBox{
				
	private final HBox barWordList, titleBox, boxExportWordList;
	private final AnchorPane subfunctionPane;

	private TableView<WordTableRow> tblWordList;
	
	/**
	 * Rows in insertion order, used by resetList to rebuild the table once sorting is removed. The
	 * mutating methods below change it alongside tableData.
	 */
	private ArrayList<WordTableRow> defaultList = new ArrayList<>();
	
	private TableColumn wordCol, freqCol;
	
	private final GlyphButton btnDeleteItem, btnExportWordList;
	
	private final ChoiceBox selWordListFunction, selSubfunctions;
	ObservableList selFunctions;
	
	public ObservableList<WordTableRow> tableData;
	
	/**
	 * Last row picked by click, key or delete. It stays null until one of those happens, and the
	 * getSelected getters need it set.
	 */
	private WordTableRow selectedRow;
	/**
	 * Set only when the function choice moves from one non-null value to another. Otherwise
	 * getFunction reads the choice box.
	 */
	private String selectedFunction;
	
	/**
	 * Each use calls prepare with an event type before fire, so handlers on this panel can read
	 * which action happened.
	 */
	public Action action;
	
	public WordListGUI(Stage stage)
	{		
		setId(CssId.TOOLBOX);
		
		barWordList = new HBox(2);
		barWordList.setPadding(new Insets(3, 0, 5, 0));
		
		titleBox = new HBox(2);
		titleBox.setPadding(new Insets(0, 0, 0, 2));
		
		selSubfunctions = new ChoiceBox();
		selSubfunctions.setFocusTraversable(false);
		subfunctionPane = new AnchorPane();
		subfunctionPane.getChildren().addAll(selSubfunctions);
		AnchorPane.setLeftAnchor(selSubfunctions, 0d);
		AnchorPane.setTopAnchor(selSubfunctions, 0d);
		selSubfunctions.setVisible(false);
		
		selWordListFunction = new ChoiceBox();
				
		selFunctions = FXCollections.observableArrayList();
		selWordListFunction.setItems(selFunctions);
		selWordListFunction.setFocusTraversable(false);
		
		btnDeleteItem = new GlyphButton(GlyphButton.DELETE, 14);
		btnDeleteItem.setTranslateY(1);
		btnDeleteItem.setVisible(false);
		
		action = new Action(){
			public void fire(){
				// Dispatches a plain ActionEvent on the panel itself, so handlers registered on
				// this VBox receive every prepared event type.
				WordListGUI.this.fireEvent(new ActionEvent());
			}
		};
		
		// Removes the selected row from both lists and reports LIST_DELETE_BTN_CLICKED. Selection
		// then moves to the same index, clamped to the new last row: deleting index 2 of 3 rows
		// leaves 2 rows and selects index 1.
		btnDeleteItem.setOnAction(event -> {
			int inx = tblWordList.getSelectionModel().getSelectedIndex();
			// A negative index means no row is selected, so nothing is deleted.
			if(inx < 0) return;
			
			String word = tableData.remove(inx).getWord();
			// Matched by word, not index, because the table may be sorted into a different order
			// than defaultList.
			defaultList.removeIf(kept -> kept.getWord().equals(word));
			
			action.prepare(Action.EventType.LIST_DELETE_BTN_CLICKED);
			action.fire();
			
			if(inx >= tblWordList.getItems().size())
				inx = tblWordList.getItems().size() - 1;
					
			if(tblWordList.getItems().size() > 0){
				tblWordList.getSelectionModel().select(inx);
				
				selectedRow = tableData.get(tblWordList.getSelectionModel().getSelectedIndex());

				action.prepare(Action.EventType.LIST_ITEM_ACTIVATED);
				action.fire();
			}				
			else{
				// With the table empty there is nothing to activate, so the button is disabled and
				// LIST_EMPTY is reported instead.
				btnDeleteItem.setDisable(true);
				action.prepare(Action.EventType.LIST_EMPTY);
				action.fire();
			}
		});
		
		titleBox.getChildren().addAll(selWordListFunction, subfunctionPane);
		
		btnExportWordList = new GlyphButton(GlyphButton.EXPORT);
		btnExportWordList.setOnAction(event -> {
			FileChooser fileChooser = new FileChooser();
			
			FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Text files (*.txt)", "*.txt");
			fileChooser.getExtensionFilters().add(extFilter);
			File file = fileChooser.showSaveDialog(stage);
			
			// If the dialog is cancelled the file is null, and exportList then writes nothing.
			exportList(file);
		});
		
		boxExportWordList = new HBox(5);
		HBox.setHgrow(boxExportWordList, Priority.ALWAYS);
		boxExportWordList.getChildren().addAll(btnDeleteItem, btnExportWordList);
		boxExportWordList.setAlignment(Pos.CENTER_RIGHT);
		
		barWordList.getChildren().addAll(
			titleBox,
			boxExportWordList
			);
	
		wordCol = new TableColumn(AppData.STR_QUERY);
		freqCol = new TableColumn(AppData.STR_SCORE);
 
		wordCol.setCellValueFactory(new PropertyValueFactory<WordTableRow, String>("word"));
		freqCol.setCellValueFactory(new PropertyValueFactory<WordTableRow, Integer>("freq"));
 
		tblWordList = new TableView();
		tblWordList.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		tblWordList.setPlaceholder(new Label("")); //This is to hide text on empty row
		
		// Count cells are right-aligned. Empty cells show no text, and a null count shows an empty
		// string.
		freqCol.setCellFactory(new Callback<TableColumn, TableCell>() {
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
		
		tableData = FXCollections.observableArrayList();
		tblWordList.setItems(tableData);
		tblWordList.getColumns().addAll(wordCol, freqCol);
		tblWordList.setPrefWidth(200);
		tblWordList.setMinWidth(100);
		
		// The word column keeps at least 60% of the table width and the count column at least 20%.
		// The constrained resize policy shares the rest.
		wordCol.minWidthProperty().bind(tblWordList.widthProperty().multiply(0.6));
		freqCol.minWidthProperty().bind(tblWordList.widthProperty().multiply(0.2));
				
		selWordListFunction.valueProperty().addListener(new ChangeListener<String>() {

			public void changed(ObservableValue observable, String oldValue, String selection) {
				// The old-value check skips a first selection from null, such as the one made in
				// addDefaultFunction. A null new value, as when the items are cleared, does not
				// trigger a run either.
				if(oldValue != null && selection != null){
					tableData.clear();
					defaultList.clear();
					selectedFunction = selection;
					
					action.prepare(Action.EventType.LIST_RUN_FUNCTION);
					action.fire();
				}
			}
		});
		
		selSubfunctions.valueProperty().addListener(new ChangeListener<String>() {

			public void changed(ObservableValue observable, String oldValue, String selected) {
				// Unlike the function box, this listener has no null checks. Every value change
				// clears both lists and fires LIST_RUN_SUBFUNCTION.
				tableData.clear();
				defaultList.clear();
				
				action.prepare(Action.EventType.LIST_RUN_SUBFUNCTION);
				action.fire();
			}
		});
		
		tblWordList.setOnMouseClicked(event -> {
			//The selected index may be unset here, so failures are ignored.
			try{
				// With no selection the index is -1 and get throws, so selectedRow keeps its
				// previous row.
				selectedRow = tableData.get(tblWordList.getSelectionModel().getSelectedIndex());
			}catch(Exception e){}
		});
		
		tblWordList.setOnKeyReleased(event -> {
			switch(event.getCode()){
				// Enter reports LIST_ITEM_ACTIVATED only when a row is selected.
				case ENTER: 		
					selectedRow = tblWordList.getSelectionModel().getSelectedItem();
					if(selectedRow != null){
						action.prepare(Action.EventType.LIST_ITEM_ACTIVATED);
						action.fire();
					}
				break;
				
				// Arrow keys are handled on release, when the table's selection has already moved.
				// LIST_CHANGE_SELECTION fires even if reading the row failed.
				case UP:
					try{
						selectedRow = tableData.get(tblWordList.getSelectionModel().getSelectedIndex());
						
					}catch(Exception e){}
						
					action.prepare(Action.EventType.LIST_CHANGE_SELECTION);
					action.fire();
				break;
				
				case DOWN:
					try{
						selectedRow = tableData.get(tblWordList.getSelectionModel().getSelectedIndex());
						
					}catch(Exception e){}	
					action.prepare(Action.EventType.LIST_CHANGE_SELECTION);	
					action.fire();
				break;
				
				default:
				break;
			}
		});
		
		//We get back to the default list when the user sets the sort order back to unsorted.
		tblWordList.setOnSort(event -> {
			if(((TableView)event.getSource()).getComparator() == null)
				resetList();
		});
		
		getChildren().addAll(barWordList, tblWordList);
		
		HBox.setHgrow(tblWordList, Priority.ALWAYS);
		VBox.setVgrow(tblWordList, Priority.ALWAYS);
	}
	
	/**
	 * Writes one line per row in the table's current order, as word, a tab, then count. A null
	 * file writes nothing.
	 */
	private void exportList(File file){
		TextWriter writer; 
		if(file != null){
			writer = new TextWriter(file.getPath());
			
			for(WordTableRow row : tableData){
				writer.writeLine(row.getWord() + "\t" + row.getFreq());
			}
			
			writer.close();
		}
	}
	
	/**
	 * Replaces any existing sort with a single ascending sort on the word column.
	 */
	public void sortByWordAsc(){
		wordCol.setSortType(TableColumn.SortType.ASCENDING);
		tblWordList.getSortOrder().clear();
		tblWordList.getSortOrder().add(wordCol);
	}
       
	public void sortByCountAsc(){
		freqCol.setSortType(TableColumn.SortType.ASCENDING);
		tblWordList.getSortOrder().clear();
		tblWordList.getSortOrder().add(freqCol);
	}
	
	public void setColumnNames(String wordColName, String countColName){
		wordCol.setText(wordColName);
		freqCol.setText(countColName);
	}
       
	public void clearFunctions(){
		selFunctions.clear();
        selSubfunctions.getItems().clear();
        setSubFunctionVisible(false);
	}
	
	/**
	 * Duplicates are skipped here. addDefaultFunction adds without checking and also selects the
	 * entry.
	 */
	public void addFunction(String function){
		if(!selFunctions.contains(function))
			selFunctions.add(function);
	}
	
	public void addDefaultFunction(String function){
        selFunctions.add(function);
        // This selection goes through the value listener, so the function runs only if a non-null
        // value was selected before.
        selWordListFunction.getSelectionModel().select(function);
	}
	
	public void selectFunction(String function){
		selWordListFunction.getSelectionModel().select(function);
	}
	
	public void addListItem(String item){
		// The sort order is saved and cleared so the row lands at index 0 unsorted. Restoring it
		// at the end re-sorts the table.
		List<TableColumn<WordTableRow,?>> sortOrder =
            new ArrayList<>(tblWordList.getSortOrder());
		tblWordList.getSortOrder().clear();
        
		int occs = 0;		
		
		//If the list already contains the item, we remove it and increment
		//its count..
		for(WordTableRow row : tableData)
			if(row.getWord().equals(item)){
				// For example, "cat" with count 3 is removed and re-added at the top with 4, while
				// a new word gets 1. The break right after remove stops the loop from iterating a
				// modified list.
				occs = row.getFreq();
				tableData.remove(row);
				defaultList.removeIf(kept -> kept.getWord().equals(item));
				break;
			}
		
		if (occs > 0) {
			tableData.add(0, new WordTableRow(item, occs+1));
			defaultList.add(0, new WordTableRow(item, occs+1));
		} else {
			tableData.add(0, new WordTableRow(item, 1));
			defaultList.add(0, new WordTableRow(item, 1));
		}
		btnDeleteItem.setDisable(false);

		tblWordList.getSortOrder().addAll(sortOrder);
	}
	
	public void removeListItem(String item){
		// An empty string is ignored.
		if(item.equals("")) return;

		List<TableColumn<WordTableRow,?>> sortOrder = 
                new ArrayList<>(tblWordList.getSortOrder());
		tblWordList.getSortOrder().clear();

		int occs = 0;		
		
		//If the list contains the item, we remove it and decrement
		//its count..
		for(WordTableRow row : tableData)
			if(row.getWord().equals(item)){
				occs = row.getFreq();
				tableData.remove(row);
				defaultList.removeIf(kept -> kept.getWord().equals(item));
				break;
			}
		
		//but we only add it back if occs > 1..
		if(occs > 1){
			tableData.add(0, new WordTableRow(item, occs-1));
			defaultList.add(0, new WordTableRow(item, occs-1));
		}

		tblWordList.getSortOrder().addAll(sortOrder);
	}
	
	/**
	 * The same row object goes into both lists. addListItem instead creates separate objects for
	 * each list.
	 */
	public void addRow(WordTableRow row){
		tableData.add(row);
		defaultList.add(row);
	}
	
	public void clearSubfunctions() { 
		selSubfunctions.getItems().clear();
	}
	
	public void addSubfunction(String funct){
		selSubfunctions.getItems().add(funct);
	}
	
	public void selectSubfunction(int i) {
		selSubfunctions.getSelectionModel().select(i);
	}
	
	public String getWordlistFunction(){
		// Needs a selected function, since the selected item is converted with toString.
		return selWordListFunction.getSelectionModel().getSelectedItem().toString();	
	}
	
	public String getSubfunction(){
		// If items exist but none is selected, the first is selected, which also fires
		// LIST_RUN_SUBFUNCTION through the listener. With no items the result is "".
		if (selSubfunctions.getItems().size() > 0){
			if (selSubfunctions.getSelectionModel().getSelectedItem() == null)
				selSubfunctions.getSelectionModel().selectFirst();
			
			return selSubfunctions.getSelectionModel().getSelectedItem().toString();
		}
		return "";
	}
	
	public String getFunction(){
		// The cached value wins. The choice box is read only before any change has been seen.
		if(selectedFunction == null)
			selectedFunction = selWordListFunction.getSelectionModel().getSelectedItem().toString();
			
		return selectedFunction;
	}

	public void setList(ArrayList<WordTableRow> list) {
		// The passed list itself becomes defaultList, so later edits here also change the caller's
		// list.
		defaultList = list;
		btnDeleteItem.setDisable(false);
		
		tableData.clear();
	
		list.stream().forEach(item -> tableData.add(item));
	}
	
	private void resetList(){
		// Rebuilds the table from defaultList, bringing back insertion order after sorting is
		// removed.
		setList(defaultList);
	}

	/**
	 * Rows follow freqList by index, and each row object is shared by both lists.
	 */
	public void setFreqList(FreqList freqList) {
		tableData.clear();
		
		defaultList = new ArrayList<>();
		
		for(int i=0; i < freqList.size(); i++){
			FreqListItem flItem = freqList.getItem(i);
			WordTableRow wtr = new WordTableRow(flItem.getMatch(), flItem.getFreq());
			tableData.add(wtr);
			defaultList.add(wtr);
		}
	}
	
	public void setDeleteBtnVisible(boolean isVisble){
		btnDeleteItem.setVisible(isVisble);
	}
		
	public String getSelectedWord(){
		return selectedRow.getWord();
	}

	
	public int getSelectedValue(){
		return selectedRow.getFreq();
	}
	
	public long getSelectedStartPos(){
		// The start position comes from the selected row's pointer.
		return selectedRow.getPointer().getStartPos();
	}
	
	public WordTableRow getSelectedRow(){
		return selectedRow;
	}
	
	public void selectWord(String word){
		for(WordTableRow row : tableData)
			if(row.getWord().equals(word)){
				// Selects the first row whose word matches, but leaves selectedRow unchanged.
				tblWordList.getSelectionModel().select(row);
					
				break;
			}
	}
	
	public void setFontSize(int fontSize){
		tblWordList.setStyle("-fx-font-size: " + fontSize);
	}
	
	public void setSubFunctionVisible(boolean visibility){
		selSubfunctions.setVisible(visibility);
	}
	
	public void deleteContent(){		
		tblWordList.getItems().clear();
		tableData.clear();
		defaultList.clear();
		
		// If this changes the value from a non-null one, the listener fires LIST_RUN_FUNCTION.
		selWordListFunction.getSelectionModel().select(0);
		setSubFunctionVisible(false);
	}
	
	public int size(){
		return tblWordList.getItems().size();
	}
	
	/**
	 * Fires without changing any selection, letting callers rerun the current subfunction.
	 */
	public void triggerSubfunction(){
		this.action.prepare(Action.EventType.LIST_RUN_SUBFUNCTION);
		this.action.fire();
	}
	
	public void triggerFunction(){
		this.action.prepare(Action.EventType.LIST_RUN_FUNCTION);
		this.action.fire();
	}
	
	public String getListContents(){
		String returnString = "";
		
		for(WordTableRow row : tableData){
			// Uses the same tab-separated format as exportList, ending each line with a newline.
			// An empty table gives "".
			returnString += row.getWord() + "\t" + row.getFreq() + "\n";
		}
		
		return returnString;
	}
}
