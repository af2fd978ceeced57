/*
 * Registers the XML element trie for Trie, and toTrie casts toObj's result back to Trie.
 */
package cmrs.serializer;

import cmrs.basics.Trie;

/**
 * Serializer for instances of Trie.
 */

public class TrieSerializer extends AbstractSerializer {
	
	public TrieSerializer() {
		assignXmlNameToClass("trie", Trie.class);
	}
	
	public Trie toTrie(String xml) {
		return (Trie) toObj(xml);
	}

}
