package cmrs.basics;

/**
 * A word-frequency trie; it is its own root node.
 */
public class Trie extends TrieNode {
}
