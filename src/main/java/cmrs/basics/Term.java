/*
 * Console helpers: in prompts until it gets a non-empty line, and out prints any object on its own
 * line.
 */
package cmrs.basics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Term {
    public static String in(String prompt) {
        String kbdInput = "";
        BufferedReader keyboard = new BufferedReader(new InputStreamReader(System.in));
        // An empty line repeats the prompt; at end of input readLine returns null, which is not
        // "", so the loop stops and returns null.
        while ("".equals(kbdInput)) {
            System.out.print(prompt);
            try {
                kbdInput = keyboard.readLine();
            }catch(IOException ex) {
                System.err.println("I/O Error: "+ex);
            }
        }
        return kbdInput;
    }
    
    public static void out(Object output) {
        // The concatenation turns a null argument into the text "null".
        System.out.println(""+output);
    }
}
