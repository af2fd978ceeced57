/*
 * Base for a batch job that a subclass implements by overriding work(). Constructors record an
 * input and output file, or an input and output directory, and print whether they exist; they do
 * not create anything. run() then calls work() and prints any Exception instead of propagating it,
 * while run(processName, logFileName) also opens a LogEngine before work() and closes it
 * afterwards. The log field is only assigned by that second run method, so it is null during
 * work() when the other run is used.
 */
package cmrs.basics;

import java.io.File;
import java.io.FileFilter;

public abstract class Routine {
    
    /**
     * Defines filtering mode for files within a directory. 
     */
    public enum FileList {
        INCLUDE_DIRS,
        FILES_ONLY,
    }

    /** input file */
    public String input = "";
    
    /** output file */
    public String output = "";
    
    public String inputPath = "";
    public String outputPath = "";
    
    /** File list of the data to be run at. */
    public File[] fileList = null;
    
    public LogEngine log;    

    
    /**
     * Names are appended to path as is, so path must end with a separator; only a status line is
     * printed for each file.
     */
    public Routine(String path, String inName, String outName) {
        System.out.println("PATH: " + path);
        this.input = path + inName;
        File file = new File(input);
        System.out.println("IN  : " + (file.exists() ? "[ PRESENT ] ":"[ MISSING ] ") + inName);
        
        this.output = path + outName;
        file = new File(output);
        System.out.println("OUT : " + (file.exists() ? "[OVERWRITE] ":"[ CREATE  ] ") + outName);
    }
    
    
    
    public Routine(String ip, String op) {
        // Directory mode defaults to listing plain files only.
        this(ip, op, FileList.FILES_ONLY);
    }

    
    public Routine() {
        
    }
    
    /** 
     * Filter for listing files in a directory.
     * Ignores: sub-dirs & files beginning with [.] or [__].
     */
    public FileFilter fileFilter_filesOnly = new FileFilter() {
        @Override
        public boolean accept(File file) {
            if (file.isDirectory()) {return false;}
            if (file.getName().startsWith(".")) {return false;}
            if (file.getName().startsWith("__")) {return false;}
            return true;
        }
    };
    
    /**
     * Filter for listing files in a directory. 
     * Ignores: files beginning with [.]. 
     * Includes: sub-dirs & accompaning files, excepts sub-subdirs
     */
    public FileFilter fileFilter_includeDirs = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return !file.getName().startsWith(".");
        }
    };
            
    /**
     * Field initializers run before this body, so both filters already exist here. File.listFiles
     * returns null when the path is not a readable directory, and fileList also stays null if fl
     * is null, since neither branch runs.
     */
    public Routine(String ip, String op, FileList fl) {
        this.inputPath = ip;
        File dir = new File(inputPath);
        
        String fileDirMsg = " FILE(S)";
        if (fl == FileList.FILES_ONLY) {
            fileList = dir.listFiles(fileFilter_filesOnly);
        } else if (fl == FileList.INCLUDE_DIRS) {
            fileList = dir.listFiles(fileFilter_includeDirs);
            fileDirMsg += "/DIR(S)";
        }
        if (fileList == null) {
            System.out.println(" INPATH " + inputPath + " MISSING");
        } else {
            System.out.println(" INPATH " + inputPath + " CONTAINS " + fileList.length + fileDirMsg);
        }
        
        this.outputPath = op;
        dir = new File(outputPath);
        // The output directory is judged with the files-only filter, so sub-directories and dot or
        // "__" files do not make it count as non-empty.
        File[] fList = dir.listFiles(fileFilter_filesOnly);
        if (fList == null) {
            System.out.println("OUTPATH " + outputPath + " MISSING");
        } else if (fList.length > 0) {
            System.out.println("OUTPATH " + outputPath + " NOT EMPTY! CONTAINS " 
                    + fList.length + " FILE(S)");
        } else {
            System.out.println("OUTPATH " + outputPath + " PRESENT AND EMPTY");
        }
        
    }

    public void work() throws Exception {
        System.err.println("Method work() not implemented.");
    }
    
    /**
     * Prints to standard output and does not rethrow, so run continues after it.
     */
    private void handleException(Exception e) {
        System.out.println("Sorry, I received the following exception:");
        System.out.println(e.getClass().toString()); 
        System.out.println(e.toString());
    }
    
    public void run() {
        System.out.print("Processing... ");
        try {
            work();
        } catch (Exception e) {
            handleException(e);
        }
    }
    
    public void run(String processName, String logFileName) {
        log = new LogEngine(logFileName, processName);
        log.echoOn();
        System.out.println("\nProcessing... ");
        System.out.println("Writing log to: " + logFileName + "\n");
        try {
            work();
        } catch (Exception e) {
            handleException(e);
        }
        // Close runs after work() returns or after its Exception has been printed.
        log.close();
    }
}
