/*
 * Guesses whether text is German by testing words against letter sequences, whole words, prefixes
 * and suffixes; a sentence counts as German as soon as one of its words matches. Matching is
 * case-insensitive through toLowerCase, and many tests are substring checks, so a rule hits
 * anywhere inside a word.
 */
package cmrs.basics;

/**
 * Heuristics for detecting German words and sentences.
 */
public class Language {
    
    private Language() {
        // Private: Prevent instantiation
    }
    
    /**
     * Splits only on single spaces, so punctuation stays attached: "der," fails the whole-word
     * test for "der", though the substring tests still apply. An empty sentence yields one empty
     * word, which matches nothing, so the result is false.
     */
    public static boolean isGermanSentence(String sentence) {
        boolean isGerman = false;
        for (String word : sentence.split(" ")) {
            // Once isGerman is true the || short-circuits, so later words are not tested.
            isGerman = isGerman || isGerman(word);
        }
        return isGerman;
    }
    
    /**
     * Returns true if any single test passes. For example "Haus" lowercases to "haus", which
     * contains "au", so it is true; "cat" passes none of the tests and gives false. A null word
     * throws NullPointerException.
     */
    public static boolean isGerman(String word) {
        // Each toLowerCase call uses the default locale, and evaluation stops at the first test
        // that passes.
        return (word.contains("ä")
            || word.toLowerCase().contains("ü")
            || word.toLowerCase().contains("ö")
            || word.toLowerCase().contains("ä")
            
            || word.toLowerCase().contains("andere")
            || word.toLowerCase().contains("aok")
            || word.toLowerCase().contains("bald")
            || word.toLowerCase().contains("bekam")
            || word.toLowerCase().contains("bekom")
            || word.toLowerCase().equals("der")
            || word.toLowerCase().equals("die")
            || word.toLowerCase().contains("dann")
            || word.toLowerCase().contains("damit")
            || word.toLowerCase().equals("das")
            || word.toLowerCase().equals("dass")
            || word.toLowerCase().equals("dem")
            || word.toLowerCase().equals("den")
            || word.toLowerCase().contains("eu")
            || word.toLowerCase().contains("erd")
            || word.toLowerCase().contains("erst")
            || word.toLowerCase().contains("ett")
            || word.toLowerCase().contains("gebe")
            || word.toLowerCase().contains("gibt")
            || word.toLowerCase().contains("halt")
            || word.toLowerCase().contains("ie")
            || word.toLowerCase().contains("ia")
            || word.toLowerCase().contains("ihr")
            || word.toLowerCase().equals("in")
            || word.toLowerCase().equals("im")
            || word.toLowerCase().equals("ist")
            || word.toLowerCase().equals("sind")
            || word.toLowerCase().equals("mit")
            || word.toLowerCase().contains("nun")
            || word.toLowerCase().equals("und")
            || word.toLowerCase().contains("uns")
            || word.toLowerCase().equals("ohne")
            || word.toLowerCase().equals("hat")
            || word.toLowerCase().contains("kann")
            || word.toLowerCase().contains("sonder")
            || word.toLowerCase().equals("um")
            || word.toLowerCase().equals("unter")
            || word.toLowerCase().contains("gramm")
            
            // common German letter combinations
            || word.toLowerCase().contains("ei")
            || word.toLowerCase().contains("au")
            || word.toLowerCase().contains("ch")
            || word.toLowerCase().contains("ck")
            || word.toLowerCase().contains("w")
            
            || word.toLowerCase().contains("ah")
            || word.toLowerCase().contains("eh")
            || word.toLowerCase().contains("oh")
            
            || word.toLowerCase().contains("z")
            || word.toLowerCase().contains("ß")
            
            || word.toLowerCase().contains("minute")
            || word.toLowerCase().contains("tipp")
            || word.toLowerCase().startsWith("ver")
            || word.toLowerCase().startsWith("gut")
            || word.toLowerCase().startsWith("habe")
            
            || word.toLowerCase().endsWith("nen")
            
            || word.toLowerCase().contains("dgb")
            
            || word.toLowerCase().startsWith("ge"));
    }
}
