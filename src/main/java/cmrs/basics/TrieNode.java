/*
 * Stores strings in a character trie, where each node counts how many added words end on it and
 * the parentless root holds no character. addWord and getFreq take one character per level and map
 * it to a child slot. getWords and dumpWords walk the tree depth-first and rebuild each word with
 * toString by climbing parent links. dumpWords writes to one file shared by all nodes, so
 * openDumpFile must run before it and closeDumpFile after.
 */
package cmrs.basics;

import java.util.ArrayList;
import java.util.List;

public class TrieNode {

    /**
     * The 224 slots hold characters 32 through 255 at code minus 32; any other character shares
     * slot 31 with '?' (code 63).
     */
    private static final int MAXCHAR = 128 + 96;
    private TrieNode parent;
    // Subnodes array
    private TrieNode[] children = new TrieNode[MAXCHAR];
    /**
     * Stays true until a word is added below this node; both traversals skip the children of such
     * nodes.
     */
    private boolean isLeaf = true;
    // Character
    private char character;
    /**
     * Number of added words ending exactly here; zero for pure prefixes.
     */
    private int freq = 0;
    private static TextWriter dumpFile;

    /* ======================================================================
     * constructors
     * ====================================================================== */
    public TrieNode() {
    }

    public TrieNode(char c) {
        this();
        character = c;
    }

    /* ======================================================================
     * data access methods
     * ====================================================================== */
    protected void addWord(String word) {
        addWord(word, 1);
    }

    protected void addWord(String word, int freq) {
        isLeaf = false;
        // The word must be non-empty, since charAt(0) is read first; 'a' (97) lands in slot 65.
        int charPos = word.charAt(0) - 32;
        // characters outside the supported range share slot 31
        if ((charPos >= MAXCHAR) | (charPos < 0)) {
            charPos = 31;
        }
        if (children[charPos] == null) {
            // The node keeps the character that created it, so characters sharing slot 31 are all
            // reported as the first one.
            children[charPos] = new TrieNode(word.charAt(0));
            children[charPos].parent = this;
        }
        if (word.length() > 1) {
            children[charPos].addWord(word.substring(1), freq);
        } else {
            // The last character's node collects the count; adding "ab" twice gives the 'b' node a
            // freq of 2.
            children[charPos].freq += freq;
        }
    }

    protected int getFreq(String word) {
        int charPos = word.charAt(0) - 32;
        if ((charPos >= MAXCHAR) | (charPos < 0)) {
            charPos = 31;
        }
        if (children[charPos] == null) {
            return 0;
        } else {
            if (word.length() > 1) {
                return children[charPos].getFreq(word.substring(1));
            } else {
                return children[charPos].freq;
            }
        }
    }

    protected TrieNode getNode(char c) {
        return children[(c - 32 >= MAXCHAR) | (c - 32 < 0) ? 31 : (c - 32)];
    }

    protected List getWords() {
        List list = new ArrayList();
        if (freq > 0) {
            list.add(toString() + "\t" + freq);
        }
        if (!isLeaf) {
            for (TrieNode child : children) {
                if (child != null) {
                    list.addAll(child.getWords());
                }
            }
        }
        return list;
    }

    static void openDumpFile(String path) {
        dumpFile = new TextWriter(path);
    }

    static void closeDumpFile() {
        dumpFile.close();
    }

    protected void dumpWords(int threshold) {
        // Strictly greater: with a threshold of 1, words seen only once are skipped.
        if (freq > threshold) {
            dumpFile.writeLine(toString() + "\t" + freq);
        }
        if (!isLeaf) {
            for (TrieNode child : children) {
                if (child != null) {
                    child.dumpWords(threshold);
                }
            }
        }
    }

    @Override
    public String toString() {
        if (parent == null) {
            return "";
        } else {
            return parent.toString() + new String(new char[]{character});
        }
    }
}
