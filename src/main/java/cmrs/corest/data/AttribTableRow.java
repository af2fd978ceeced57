package cmrs.corest.data;

import javafx.beans.property.SimpleStringProperty;

/**
 * The AttribTableRow class represents the data for one row of the frequency
 * attribute table in CoREST.
 * 
 */
public class AttribTableRow {
    private SimpleStringProperty ortho;   
    private SimpleStringProperty lemma;         
    private SimpleStringProperty epos;       

    public AttribTableRow(String ortho, String lemma, String epos) {
        this.ortho = new SimpleStringProperty(ortho);
        this.lemma = new SimpleStringProperty(lemma);
        this.epos = new SimpleStringProperty(epos);
    }

    public String getOrtho() {
        return ortho.get();
    }

    public String getLemma() {
        return lemma.get();
    }
    
    public String getEpos() {
        return epos.get();
    }

}
