/*
 * A single shared panel for tagging the current concordance match, with a mode choice, a tag
 * search box with a delete button, and a list of the match's tags. Entered or deleted tags are
 * written to or removed from the shared UserAnnotations store, keyed by the corpus and by the
 * region that UIConcordance reports, and the list is kept in step. After each such action the
 * panel stores an ActionType and fires an ActionEvent on itself, so listeners read getActionType
 * when the event arrives. In repeat mode the controls are frozen and autoAnnotate reapplies every
 * listed tag to the current match, while showTags reloads the list only in append mode.
 */
package zennenia.components;

import cmrs.corest.data.AppData;
import cmrs.corpus.MatchRegion;

import zennenia.UserAnnotations;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class AnnotationGUI extends VBox
{
    /**
     * Outcomes that listeners read through getActionType after this panel fires an ActionEvent.
     */
    public enum ActionType {
        // responses from implicit user actions
        TAGGED_OK,
        // no response, means nothing has been done
        NOTHING,
        TAG_DELETED,
        LAST_TAG_DELETED }
    // automatic = do automatically add annotation for each repeat of corpus query
    private enum AnnotationMode { MANUALLY, AUTOMATICALLY }
    private static final Logger LOG = Logger.getLogger(AnnotationGUI.class.getName());
    /**
     * Built eagerly when the class is initialized, so the constructor, and the annotation store it
     * opens, run once before getInstance can return.
     */
    private static final AnnotationGUI instance = new AnnotationGUI();
    /**
     * These controls are static and assigned by the single constructor run, which lets the static
     * setFocus reach the search box.
     */
    private static HBox annotCtrlBox;
    private static Button deleteAnnotationButton;
    private static ChoiceBox<String> annotationModeChoice;
    private static HBox searchAndDeleteBox;
    private static SearchBox annotSearchBox;
    ListView<String> annotationListView;
    /**
     * Public and static, so other code works on the same annotation store this panel writes to.
     */
    public static UserAnnotations annotations;
    private static AnnotationMode annotationMode;
    private final static String annModeManual = "Append mode";
    private final static String annModeAuto = "Repeat mode";

    public static synchronized AnnotationGUI getInstance()
    {
        return instance;
    }

    /**
     * Static and overwritten before every fired event, so it holds only the outcome of the most
     * recent action.
     */
    private static ActionType actionType = ActionType.NOTHING;
    // chosen tag (word)
    private String tag;

    @SuppressWarnings({"LeakingThisInConstructor", "unchecked"})
    private AnnotationGUI()
    {
        annotationMode = AnnotationMode.MANUALLY;
        setSpacing(2);
        annotCtrlBox = new HBox(2);
        annotCtrlBox.setPadding(new Insets(1, 1, 1, 1));
        
        deleteAnnotationButton = new GlyphButton(GlyphButton.DELETE);
        deleteAnnotationButton.setDisable(true);
        deleteAnnotationButton.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                LOG.info(">>>deleteAnnotationButton clicked<<<");
                event.consume();
                // Relies on a selected item: the selection listener below keeps the button
                // disabled while nothing is selected.
                String item = annotationListView.getSelectionModel().getSelectedItem();
                // A list item is a tag, optionally followed by a tab and more text; only the part
                // before the first tab names the tag.
                tag = item.split("\t")[0];
                int itemInx = annotationListView.getSelectionModel().getSelectedIndex();
                LOG.log(Level.INFO, "itemInx={0}", itemInx);
                LOG.log(Level.INFO, "item={0}", item);
                MatchRegion region = UIConcordance.getMatchRegion();
                annotations.removeAnnotation(AppData.saved.getCorpus(),
                        tag, 'F', region);

                annotationListView.getItems().remove(item);
                // size before deleting!
                int itemCount = annotationListView.getItems().size() + 1;
                if (itemCount > 1)
                {
                    annotationListView.getSelectionModel().select(itemInx);
                    actionType = ActionType.TAG_DELETED;
                }
                else if (itemCount == 1)
                {
                    actionType = ActionType.LAST_TAG_DELETED;
                    annotSearchBox.makeFocused();
                }
                
                // Fired only after actionType is set, so listeners see this deletion's outcome.
                fireEvent(new ActionEvent());
            }
        });
        HBox delAnnotBox = new HBox();
        delAnnotBox.getChildren().add(deleteAnnotationButton);
        delAnnotBox.setPadding(new Insets(3,0,0,0));
        
        // Created before initAnnotSearchBox because the search box is built from this store's tag
        // list.
        annotations = new UserAnnotations(AppData.getUserDbPath(), AppData.getAnnotationsName());

        initAnnotSearchBox();

        searchAndDeleteBox = new HBox(2);
        searchAndDeleteBox.setPadding(new Insets(1, 1, 1, 1));
        HBox.setHgrow(searchAndDeleteBox, Priority.ALWAYS);
        HBox.setHgrow(annotSearchBox, Priority.ALWAYS);

        searchAndDeleteBox.getChildren().addAll(annotSearchBox, delAnnotBox);

        annotationListView =  new ListView<>();
        VBox.setVgrow(annotationListView, Priority.ALWAYS);
        // prevent focus loss caused by clicking on data in a list
        annotationListView.setFocusTraversable(false);
        
        // to enable disabling delete button
        annotationListView.getSelectionModel().selectedItemProperty()
                .addListener(new ChangeListener<Object>()
        {
            @Override
            public void changed(ObservableValue<?> observable, Object oldValue, Object newValue)
            {
                // Disables delete whenever the selection is empty, which the delete handler
                // depends on.
                deleteAnnotationButton.setDisable((annotationListView.getSelectionModel().getSelectedIndex() == -1));
                // The list joins focus traversal only while it holds items.
                annotationListView.setFocusTraversable(
                        (annotationListView.getItems().size() > 0));
            }
        });

        annotationModeChoice = new ChoiceBox<>();
        annotationModeChoice.setFocusTraversable(false);
        annotationModeChoice.getItems().addAll(annModeManual, annModeAuto);
        annotationModeChoice.valueProperty().addListener(new ChangeListener<String>()
        {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue,
                    String newValue)
            {
                LOG.log(Level.FINE, "Annotation mode is {0}", newValue);
                // Repeat mode disables the search box, delete button and list, so the tags that
                // autoAnnotate reapplies cannot change; any other choice re-enables them.
                if (newValue.equals(annModeAuto))
                {
                    annotationMode = AnnotationMode.AUTOMATICALLY;
                    searchAndDeleteBox.setDisable(true);
                    annotationListView.setDisable(true);
                }
                else
                {
                    annotationMode = AnnotationMode.MANUALLY;
                    searchAndDeleteBox.setDisable(false);
                    annotationListView.setDisable(false);
                }
            }
        });

        annotCtrlBox.getChildren().addAll(annotationModeChoice);
        
        getChildren().addAll(annotCtrlBox, searchAndDeleteBox, annotationListView);
        
        // Selecting the first choice fires the listener above, setting append mode with enabled
        // controls; it comes last because that listener touches searchAndDeleteBox and
        // annotationListView, which must already exist.
        annotationModeChoice.getSelectionModel().selectFirst();
    }
    
    /**
     * Executes when [Enter] was pushed and the choice falls on showing all tags
     * matching the text and perhaps creating new tag.
     */
    @SuppressWarnings("unchecked")
    private void initAnnotSearchBox()
    {
        // The search box is seeded with the tag names already in the store.
        annotSearchBox = new SearchBox(annotations.getTagList());
        annotSearchBox.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                event.consume();
                tag = annotSearchBox.getItem();
                // also clear the text (work as if text field)!
                annotSearchBox.deleteItem();
                // add annotation only if box contains data
                if (!tag.equals("")) {
                    // Compares the text before the first tab of each item, so a tag already on
                    // this match is not stored again, yet the event still reports TAGGED_OK.
                    boolean exists = false;
                    for (int i = 0; i < annotationListView.getItems().size(); i++) {
                        if (annotationListView.getItems().get(i).split("\t")[0].equals(tag)) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        MatchRegion region = UIConcordance.getMatchRegion();
                        String[] concLine = UIConcordance.getOrthoLines();
                        // The second line returned by getOrthoLines is stored with the tag, along
                        // with the current query.
                        annotations.addAnnotation(AppData.saved.getCorpus(),
                                tag, region,
                                AppData.saved.getCqpQuery(), concLine[1]);
                        annotationListView.getItems().add(tag);
                    }
                    actionType = ActionType.TAGGED_OK;
                    fireEvent(new ActionEvent());
                } else {
                    actionType = ActionType.NOTHING;
                    fireEvent(new ActionEvent());
                }
            }            
        });
    }

    public ActionType getActionType()
    {
        return actionType;
    }

    public static void setFocus()
    {
        annotSearchBox.setFocus();
    }

    /**
     * In repeat mode the list is left unchanged so it keeps the tags to reapply to the next match.
     */
    public void showTags()
    {
        if (annotationMode == AnnotationMode.MANUALLY)
        {
            MatchRegion region = UIConcordance.getMatchRegion();
            annotationListView.setItems(annotations.getMatchAnnotations(AppData.saved.getCorpus(), region));
        }
    }

    public String getQuickTag()
    {
        MatchRegion region = UIConcordance.getMatchRegion();
        return annotations.getMatchQuickAnnotation(AppData.saved.getCorpus(), region);
    }

    /**
     * Same as the no-argument form, but for a region given by the caller rather than the current
     * match.
     */
    public String getQuickTag(MatchRegion region)
    {
        return annotations.getMatchQuickAnnotation(AppData.saved.getCorpus(), region);
    }

    public boolean isTagged()
    {
        MatchRegion region = UIConcordance.getMatchRegion();
        return annotations.hasAnnotations(AppData.saved.getCorpus(), region);
    }

    public boolean hasFocus()
    {
        if (annotSearchBox.hasFocus() || annotationListView.isFocused())
            return true;
        else
            return false;
    }

    public void setFocusToSearchBox()
    {
        annotSearchBox.makeFocused();
    }

    /**
     * Resets to NOTHING first, so in append mode nothing fires and NOTHING remains; in repeat mode
     * each listed tag is added to the current match without a duplicate check, one TAGGED_OK event
     * follows, and tag is left holding the last listed tag.
     */
    public void autoAnnotate()
    {
        actionType = ActionType.NOTHING;
        // add all tags from the list
        if (annotationMode == AnnotationMode.AUTOMATICALLY)
        {
            LOG.fine("Performing AUTO annotation");
            MatchRegion region = UIConcordance.getMatchRegion();
            String[] concLine = UIConcordance.getOrthoLines();
            // item in list is: tag[tab]...
            for (int i = 0; i < annotationListView.getItems().size(); i++)
            {
                tag = annotationListView.getItems().get(i).split("\t")[0];
                annotations.addAnnotation(AppData.saved.getCorpus(), tag, region,
                        AppData.saved.getCqpQuery(), concLine[1]);
            }
            actionType = ActionType.TAGGED_OK;
            fireEvent(new ActionEvent());
        }
    }

    /**
     * Stores a quick annotation for the current match without touching the list or firing an
     * event.
     */
    public void quickAnnotate(String tag)
    {
        String[] concLine = UIConcordance.getOrthoLines();
        MatchRegion region = UIConcordance.getMatchRegion();
        annotations.addQuickAnnotation(AppData.saved.getCorpus(),
                tag, region, AppData.saved.getCqpQuery(), concLine[1]);
    }

    /**
     * Returns the tag last entered, deleted or auto-applied, taken from the text before any tab.
     */
    public String getTag()
    {
        return tag;
    }
    
    public ArrayList<Long> getCorpusAnnotationPositions(String corpusName)
    {
        return annotations.getCorpusPositions(corpusName);
    }
}
