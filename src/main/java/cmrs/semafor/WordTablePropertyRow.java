/*
 * Exposes one WordTableRow as JavaFX observable properties that a table can bind to. Values are
 * copied once in the constructor, and only lemma and editor can be changed afterwards.
 */
package cmrs.semafor;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class WordTablePropertyRow{

    private SimpleStringProperty lemma;

    private SimpleStringProperty editor;
    
    /**
     * Weight and id are final because no setter exists for them; their values come only from the
     * source row.
     */
    private final SimpleIntegerProperty weight;
    
    private final SimpleIntegerProperty id;

    public WordTablePropertyRow(final WordTableRow row){
        this.lemma = new SimpleStringProperty(row.getLemma());
        this.editor = new SimpleStringProperty(row.getEditor());
        this.weight = new SimpleIntegerProperty(row.getWeight());
        this.id = new SimpleIntegerProperty(row.getId());
    }

    public StringProperty lemmaProperty(){
        return lemma;
    }
    
    public StringProperty editorProperty(){
        return editor;
    }
    
    public IntegerProperty weightProperty(){
        return weight;
    }
    
    public IntegerProperty idProperty(){
        return id;
    }

    /**
     * Setting through the property notifies any listener bound via editorProperty.
     */
    public void setEditor(final String editor) {
        this.editor.set(editor);
    }
    
    public void setLemma(final String lemma){
        this.lemma.set(lemma);
    }
}
