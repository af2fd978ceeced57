/*
 * Immutable table row holding a lemma, an editor, an integer weight and an integer id. It can be
 * read from the XML elements "s" or "row".
 */
package cmrs.semafor;

public class WordTableRow {
    
	private final String lemma;
	private final String editor;
	private final int weight;
        private final int id;
	
	public WordTableRow(final String lemma, final String editor, final int weight, final int id) {
		this.lemma = lemma;
		this.editor = editor;
		this.weight = weight;
                this.id = id;
	}
	
	public String getLemma() {
		return lemma;
	}
	
	public String getEditor() {
		return editor;
	}
	
	public int getWeight() {
		return weight;
	}
	
        public int getId() {
            return id;
        }
}
