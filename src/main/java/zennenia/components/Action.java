/*
 * Base for event-driven actions: a caller stores an event type with prepare, then calls the
 * subclass's fire. getActionType hands that type back once and resets it to NULL.
 */
package zennenia.components;

public abstract class Action {

    public static enum EventType {
        /**
         * NULL means no pending event and is the field's starting value.
         */
        NULL,
        // action list selection
        LIST_CHANGE_SELECTION,
        LIST_DELETE_BTN_CLICKED,
        LIST_EXPORT,
        LIST_ITEM_ACTIVATED,
        LIST_RUN_FUNCTION,
        LIST_RUN_SUBFUNCTION,
        LIST_EMPTY,
        // concordance
        CONC_NO_MATCH,
        CONC_FREQLIST_STARTING,
        CONC_FREQLIST_ROW_READY,
        CONC_FREQLIST_FINISHED,
        CONC_LINE_SELECTED,
        CONC_REQUEST_STARTING,
        CONC_REQUEST_FINISHED,
        CONC_SORTING_CHANGED,
        CONC_ANNOTATION_CHANGED,
        // info area
        INFO_TEXT_HIGHLIGHTED,
        INFO_FULL_VIEW_CLICKED,
        // filter area
        FILTER_GOT_FOCUS,
        FILTER_LOST_FOCUS
    ;}

    private Action.EventType triggeredAction = Action.EventType.NULL;

    public EventType getActionType()
    {
        Action.EventType returnAction = triggeredAction;
        // Clearing after the read means a second call returns NULL until prepare is called again.
        triggeredAction = Action.EventType.NULL;
        return returnAction;
    }

    /**
     * Being final, subclasses cannot change how the pending type is stored.
     */
    public final void prepare(Action.EventType action)
    {
        triggeredAction = action;
    }

    public abstract void fire();

}
