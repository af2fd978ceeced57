/*
 * Writes text to a file in a chosen charset, either overwriting it or appending to it. When the
 * file or charset cannot be used, the error is printed and a discarding writer is used, so later
 * calls do nothing. The OutputStreamWriter buffers encoded output, so text reaches the file only
 * after flush or close.
 */
package cmrs.basics;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * A wrapper for writing text files.
 *
 */
public class TextWriter {

    public static final boolean APPEND = true;
    public static final boolean OVERWRITE = false;
    private Writer textFile;
    
    private FileOutputStream fileOutputStream;
    
    
    public TextWriter(String fileName) {
        // "UTF8" is an alias Java accepts for UTF-8.
        this(fileName, "UTF8");
    }
    
    public TextWriter(String fileName, String charset) {
        this(fileName, charset, OVERWRITE);
    }
    
    public TextWriter(String fileName, String charset, boolean append) {
        try {
            
            // With append false the file is truncated when the stream opens, even if the charset
            // then turns out to be unsupported.
            fileOutputStream = new FileOutputStream(fileName, append);
            textFile = new OutputStreamWriter(fileOutputStream, charset);
            
        } catch (FileNotFoundException | UnsupportedEncodingException ex) {
            System.err.println(ex);
            textFile = Writer.nullWriter();
        }
    }
    
    public void flush() {
        try{
            
            textFile.flush();
            
        }catch(IOException ex) {
            System.err.println(ex);
        }
    }
    
    public void writeln(String item) {
        // Uses the platform line separator, "\r\n" on Windows, whereas TextReader always produces
        // "\n".
        item += System.lineSeparator();
        write(item);
    }
    
    public void writeLine(String item) { writeln(item); }
    
    public void writetb(String item) {
        // The tab follows the item, so writetb("a"), writetb("b") and writeln("") give "a\tb\t"
        // plus the separator.
        write(item +"\t");
    }
    
    public void write(String item) {
        try{
            
            textFile.write(item);
            
        }catch(IOException ex) {
            System.err.println(ex);
        }
    }
    
    public void close() {
        try{
            
            // Closing flushes the encoder and closes the underlying file stream as well.
            textFile.close();
            
        }catch(IOException ex) {
            System.err.println(ex);
        }
    }
}
