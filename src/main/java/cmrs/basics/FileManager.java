/*
 * Static helpers that turn a path string into files: getFiles lists a directory or wraps a single
 * path, getFileNames keeps only the visible regular files from that list, and FileExists tests for
 * an existing non-directory.
 */
package cmrs.basics;

import java.io.File;
import java.util.ArrayList;

public class FileManager {
    
    private FileManager() {
        // Private: Prevent instantiation
    }
    
    public static File[] getFiles(String path) {
        File location = new File(path);
        File[] inputs;
        if (location.isDirectory()) {
            inputs = location.listFiles();
        } else {
            // A non-directory path is wrapped as is, even when nothing exists there.
            inputs = new File[]{location};
        }
        return inputs;
    }
    
    public static ArrayList<String> getFileNames(String path) {
        File[] inputs = getFiles(path);
        ArrayList<String> names = new ArrayList<>();
        for (File input : inputs) {
            if (!input.isHidden() && !input.isDirectory()) {
                names.add(input.getName());
            }
        }
        return names;
    }
    
    public static boolean FileExists(String path) {
        File file = new File(path);
        if ((file.exists()) && (!file.isDirectory())) {
            return true;
        } else {
            return false;
        }
    }
    
}
