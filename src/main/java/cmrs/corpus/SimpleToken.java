package cmrs.corpus;

public class SimpleToken {

	public static final String CONCATENATOR = "≠";
	public static final String NULL = "*";
	
	private String orthoAndBound;
	private String textId;
	
	private void assignValues(String[] valArray, boolean keepTextId) {
		// Assigns the element's properties from a delimiter-split 2-item list...
		// NB: the element is an orthography and a bound. The rest is considered garbage at the moment...
		// Check the number of items in the array...
		try {
			// Fetch and concat the ortho and bound...
			this.orthoAndBound = valArray[0] + CONCATENATOR + valArray[1];
			if (keepTextId) {
				// alas, this can fail for non-text-id'ed things... sigh...
				this.textId = valArray[2];
			} else {
				this.textId = "";
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// maybe it's a punctuation item...
			this.orthoAndBound = NULL + CONCATENATOR + NULL;
			this.textId = NULL;
		}
	}
	
	public SimpleToken(String tokenAsString, String delimiter, boolean keepTextId) {
		String[] elements = tokenAsString.split(delimiter);
		assignValues(elements, keepTextId);
	}

	public String getOrtho() {
		return orthoAndBound.split(CONCATENATOR)[0];
	}
	
	public String getBound() {
		try {
			return orthoAndBound.split(CONCATENATOR)[1];
		} catch (ArrayIndexOutOfBoundsException e) {
			// probably a punctuation item of some sort; this -should- give ortho=word and bound=null...
			return NULL;
		}
	}
	
	public int getId() {
		try {
			return Integer.parseInt(textId);
		} catch (NumberFormatException e) {
			// NB: textId may be "" (keepTextId=false) and will return 0.
			return 0;
		}
	}	
	
}
