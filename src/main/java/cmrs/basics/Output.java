/*
 * Thin console wrappers: tell writes to standard output, err writes to standard error with an
 * "ERROR: " prefix, and format renders numbers through a DecimalFormat pattern.
 */
package cmrs.basics;

import java.text.DecimalFormat;

public class Output {
    
    public static void tell(String s) {
        System.out.println(s);
    }
    
    public static void tell() {
        System.out.println();
    }
    
    public static void err(String s) {
        System.err.println("ERROR: "+s);
    }
    
    public static String format(String pattern, double value){
        // A new formatter is built on each call; for example pattern "0.00" with 3.14159 gives
        // "3.14".
        DecimalFormat myFormatter = new DecimalFormat(pattern);
        return myFormatter.format(value);
    }
    
    public static String format(String pattern, int value){
        DecimalFormat myFormatter = new DecimalFormat(pattern);
        return myFormatter.format(value);
    }
}
