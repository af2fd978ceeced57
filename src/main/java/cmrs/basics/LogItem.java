/*
 * Holds one log entry and renders it as a tab-separated line.
 */
package cmrs.basics;

public class LogItem {
    
    public enum Type { INFO, ERROR }
    public enum Action { READING, ANALYZING, INSERTING, MODIFYING,
        DELETING, DETECTING, REJECTING, SAVING, FORMATTING,
        TOKENIZING }
    
    private String dateTime;
    private String identifier;
    private Type type;
    private Action action;
    private String message;
    
    public LogItem(String msg, String id, Type t, Action act) {
        // The timestamp is taken when the item is constructed, not when it is printed.
        dateTime = Time.getDateTime();
        identifier = id;
        type = t;
        action = act;
        message = msg;
    }
    
    @Override
    public String toString() {
        // Field order here is date, type, identifier, action, message, which differs from the
        // constructor's argument order.
        return dateTime + "\t"
            + type.toString() + "\t"
            + identifier + "\t"
            + action.toString() + "\t"
            + message;
    }
}
