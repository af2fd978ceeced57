/*
 * Reads a text file in a chosen charset, either line by line or whole. A missing file or unknown
 * charset is logged and replaced by an empty in-memory reader, so reads then return "" or null
 * instead of throwing. readText consumes everything that remains and closes the reader.
 */
package cmrs.basics;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

/** A wrapper for reading text files. */
public class TextReader {
    
    private static final Logger LOGGER = Logger.getLogger(TextReader.class.getName());
    public static final String UTF8 = "UTF-8";
    public static final String LATIN1 = "8859_1";
    public static final String MACROMAN = "MacRoman";
    
    private BufferedReader bufRead = null;
    
    public TextReader(String fileName, String encoding) {
        try {
            bufRead = new BufferedReader(
                new InputStreamReader(new FileInputStream(fileName), encoding));
            
        } catch (UnsupportedEncodingException | FileNotFoundException ex) {
            LOGGER.severe(ex.getMessage());
            // With this empty fallback, readText returns "" and readln returns null at once.
            bufRead = new BufferedReader(new StringReader(""));
        }
    }
    
    public TextReader(String fileName) {
        this(fileName, UTF8);
    }
    
    public String readText() {
        String line;
        String text = "";
        try {
            line = bufRead.readLine();
            while (line != null) {
                // Each line ends with "\n" whatever its original terminator, and a final "\n" is
                // added even when the file had none: "a\r\nb" becomes "a\nb\n".
                text += line + "\n";
                line = bufRead.readLine();
            }
        } catch (IOException ex) {
            System.err.println(ex.toString());
        }
        // The reader is closed here, so a later readln gets an IOException for the closed stream,
        // prints it and returns null.
        close();
        return text;
    }
    
    /**
     * Returns null both at end of file and on a read error.
     */
    public String readln() {
        String line = null;
        try {
            line = bufRead.readLine();
        } catch (IOException ex) {
            System.err.println(ex.toString());
        }
        return line;
    }
    
    public String readLine() { return readln(); }
    
    public void close() {
        try {
            bufRead.close();
        } catch (IOException ex) {
            System.err.println(ex.toString());
        }
    }
}
