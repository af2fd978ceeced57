/*
 * Pairs a text id with a metadata HTML string, which defaults to a placeholder message;
 * setMetaData copies both fields.
 */
package cmrs.corpus;

public class TextMetaDataStr {
		
	public String ctbId;
	public String mdString;
	
	public TextMetaDataStr() {
		this.ctbId = "9999999999";
		this.mdString = "<b>METADATA NOT AVAILABLE.</b><br>";
	}
	
	public void setMetaData(TextMetaDataStr md) {
		this.ctbId = md.ctbId;
		this.mdString = md.mdString;
	}
	
}
