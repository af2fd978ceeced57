/*
 * Turns a CQP attribute listing into an array of positional-attribute names, each prefixed with
 * "@", and renders that array either as newline-separated text or as a CQP "show" command.
 */
package cmrs.corpus;

import java.util.ArrayList;
import java.util.Arrays;

public class AttribList {
    private String[] list;

    public AttribList(String cqpAttribList) {
        String tmp;
        // Keeps only the text between the positional-attributes heading and the
        // structural-attributes heading.
        tmp = cqpAttribList.replaceAll("(?s)^.*?Positional Attributes:  ", "");
        tmp = tmp.replaceAll("(?s)\nStructural Attributes:.*$", "");
        tmp = tmp.replaceAll(" +", "");
        tmp = tmp.replaceAll("\\*","");
        // Marks every line after the first with "@"; the next step adds the first marker and drops
        // the final character.
        tmp = tmp.replaceAll("\n", "\n@");
        tmp = "@" + tmp.substring(0, tmp.length() - 1);
        this.list = tmp.split("\n");
    }

    @Override
    public String toString() {
        String returnString = "";

        for (int i = 0; i < list.length; i++) {
            returnString += list[i] + "\n";
        }

        return returnString;
    }

    public String toCqpShowString() {
        String returnString = "show";

        for (int i = 0; i < list.length; i++) {
            // For entries "@word" and "@lemma" this yields "show +word +lemma".
            returnString += " +" + list[i];
            returnString = returnString.replaceAll("@", "");
        }

        return returnString;
    }

    public void add(String[] elms) {

    }

    public String[] getList() {
        return list;
    }

    public ArrayList<String> getArrayList() {
        return  new ArrayList<String> (Arrays.asList(list));
    }


}
