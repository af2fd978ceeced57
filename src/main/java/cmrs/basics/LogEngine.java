/*
 * Writes lines to a file framed by an opening tag made from the head word and a closing tag
 * written by close(). Echo optionally copies each line to standard output. I/O errors are printed
 * to standard error and never thrown, so callers keep running when logging fails.
 */
package cmrs.basics;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class LogEngine {
    
    private Writer logFile;
    private String hw;
    private boolean echo;
    
    public LogEngine(String logName, String headWord) {
        echo = false;
        hw = headWord;
        try{
            logFile = new FileWriter(logName);
            logFile.write("<" + hw + ">\n");
        }catch(IOException ex) {
            System.err.println("Error: " + ex);
            // If the FileWriter could not be created, a discarding writer stops later write and
            // close calls from hitting null. If only the header write failed, the opened file is
            // kept.
            if (logFile == null) logFile = Writer.nullWriter();
        }
    }
    
    public void echoOn() {
        echo = true;
    }
    
    public void echoOff() {
        echo = false;
    }
    
    public void write(String item) {
        try{
            logFile.write(item + "\n");
            // Echo happens only after the file write succeeded.
            if (echo) System.out.println(item);
        }catch(IOException ex){
            System.err.println("Error: "+ex);
        }
    }
    
    public void log(LogItem item) {
        write(item.toString());
    }
    
    public void close() {
        try{
            // The closing tag and the final flush happen only here, so lines still buffered in the
            // FileWriter can be lost if close is never called.
            logFile.write("</" + hw + ">\n");
            logFile.close();
        }catch(IOException ex) {
            System.err.println("Error: "+ex);
        }
    }
}
