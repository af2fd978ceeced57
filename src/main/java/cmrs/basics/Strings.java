/*
 * Static range check over a string's chars.
 */
package cmrs.basics;

public class Strings {
    
    private Strings() {
        // Private: Prevent instantiation
    }
    
    /**
     * Bounds are inclusive and an empty string returns true; for example with 65 to 90, "AB"
     * passes but "Ab" fails at 'b' (98).
     */
    public static boolean hasCharsInRange(String toCheck, int lowest, int highest) {
        boolean isInRange = true;
        
        for (int i = 0; i < toCheck.length(); i++) {
            int val = toCheck.charAt(i);
            if (val > highest || val < lowest) {
                isInRange = false;
                break;
            }
        }
        return isInRange;
    }
    
}
