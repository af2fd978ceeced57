/*
 * Splits a string into tokens with one regex delimiter and parses each piece into a SimpleToken
 * with another, then serves the tokens as ortho/bound/id table rows or as one readable string.
 */
package cmrs.corpus;

import java.util.ArrayList;

public class SimpleTokenList {

	private ArrayList<SimpleToken> tokens = null;

	private void assignData(String[] dataArray, String attribDelimiter, boolean keepTextId) {
		this.tokens = new ArrayList<SimpleToken>(dataArray.length);
		for (int i=0; i < dataArray.length; i++) {
			this.tokens.add(new SimpleToken(dataArray[i], attribDelimiter, keepTextId));
		}
	}

	public SimpleTokenList(String data, String tokenDelimiter, 
			String attribDelimiter, boolean keepTextId) {
		// An empty data string still yields one piece, which SimpleToken stores as the "*"
		// placeholder pair.
		String[] tList = data.split(tokenDelimiter);
		assignData(tList, attribDelimiter, keepTextId);
	}
	
	public String[][] getTableData() {
		// Returns the Token List as an array of ortho, bound and id rows...
		String[][] result = new String[tokens.size()][3];
		for(int i=0; i < tokens.size(); i++) {
			SimpleToken t = tokens.get(i);
			result[i][0] = t.getOrtho();
			result[i][1] = t.getBound();
			// Non-numeric or missing text ids come back as "0".
			result[i][2] = Integer.toString(t.getId());
		}
		return result;
	}
	
	public String[] getColumnHeadings() {
		String[] col = {"ortho","bound","id"};
		return col;
	}
	
	public int size() {
		return tokens.size();
	}
	
	public String getReadable() {
		String result = "";
		for(int i=0; i<tokens.size(); i++) {
			// Each ortho is followed by its bound with '_' shown as a space and '$' as '¶', e.g.
			// ortho "hei" with bound "_" gives "hei ".
			result += tokens.get(i).getOrtho() + tokens.get(i).getBound().replace('_',' ').replace('$','¶');
		}
		return result;
	}
	
	public int getTextId(int i) {
		return tokens.get(i).getId();
	}

}
