/*
 * Splits a delimited string into tokens, stores each as its first two attributes joined by a
 * slash, and renders the list back as readable text or as a space-separated ortho string. The
 * constructor fills the list, so both getters can be called right after construction.
 */
package cmrs.corpus;

import java.util.ArrayList;

public class SimpleTokenListWithoutTextId {

	public static final String CONCATENATOR = "/";
	public static final String NULL = "*";

	private ArrayList<String> tokenList = null;

	private String concatAttributes(String[] attrArray) {
		String t = "";
		try {
			t = attrArray[0] + CONCATENATOR + attrArray[1];
		} catch (ArrayIndexOutOfBoundsException e) {
			// maybe it's a punctuation item...
			t = NULL + CONCATENATOR + NULL;
		}
		return t;
	}

	private String getOrtho(String token) {
		String ortho = token.split(CONCATENATOR)[0];
		if (ortho.equals("·")) {
			ortho = ""; // a middle dot stands for an empty ortho
		}
		return ortho;
	}

	private String getBound(String token) {
		String result = "";
		try {
			result = token.split(CONCATENATOR)[1];
		} catch (ArrayIndexOutOfBoundsException e) {
			// If nothing follows the slash, split drops the empty piece, so the bound falls back
			// to an underscore and prints as a space.
			result = "_";
		}
		return result;
	}

	private void assignTokens(String[] tokenArray, String attribDelimiter) {
		this.tokenList = new ArrayList<String>(tokenArray.length);
		for (int i = 0; i < tokenArray.length; i++) {
			String[] attributeArray = tokenArray[i].split(attribDelimiter);
			this.tokenList.add(concatAttributes(attributeArray));
		}
	}

	public SimpleTokenListWithoutTextId(String data, String tokenDelimiter,
			String attribDelimiter) {
		// Both delimiters are regular expressions passed to String.split, so characters such as |
		// must be escaped.
		String[] tList = data.split(tokenDelimiter);
		assignTokens(tList, attribDelimiter);
	}

	public String getReadable() {
		String result = "";
		for (int i = 0; i < tokenList.size(); i++) {
			result += getOrtho(tokenList.get(i))
					+ getBound(tokenList.get(i)).replace('_', ' ')
							.replace('$', '¶').replace('\\', '/')
							.replace("#", ""); // backslashes become slashes,
			// '#' is dropped...
		}
		return result;
	}

	public String getOrthoString() {
		String result = "";
		for (int i = 0; i < tokenList.size(); i++) {
			// Each ortho is followed by a space, including the last one.
			result += getOrtho(tokenList.get(i)) + " ";
		}
		return result;
	}

}
