/*
 * Keys under which SettingsMap stores string settings, one value per key.
 */
package cmrs.basics;

public enum Prop {
    lexBase,
    lemmaTbl,
    formTbl,
    orthoTbl,
    supplTbl,
    
    corpusBase,
    tagSet,
    goldCorpusTbl,
    
    patternBase,
    patternTbl,
    
    dictFile,
    hmmFile,
}
