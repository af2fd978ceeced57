package cmrs.corpus;

import java.util.ArrayList;

/**
 * Holds one page of concordance lines, each parsed from one line of CQP output, with a cursor for
 * sequential reading.
 */
public class ConcPage {

    private ArrayList<KwicTokenLine> kwic = new ArrayList<KwicTokenLine>();
    private int nextLineNumber;

    public void setCqpConc(String cqpConc) {
        // separate lines
        String[] tempConc = cqpConc.split("\n");
        // The list is replaced, not appended to. The cursor is not touched here, so call reset()
        // before iterating.
        kwic = new ArrayList<KwicTokenLine>();
        // set each line of the page
        for (String elm : tempConc) {
            kwic.add(new KwicTokenLine(elm));
        }
    }

    public final void reset() {
        if (kwic.size() > 0) {
            // A cursor of -1 means no line is left, so an empty page starts out exhausted.
            nextLineNumber = 0;
        } else {
            nextLineNumber = -1;
        }
    }

    /**
     * @return the boolean value which tells whether there is any next line
     */
    public boolean hasNextLine() {
        if (nextLineNumber > -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * In order to call this function properly, check whether there are any more
     * lines with hasNextLine().
     *
     * @return lines of contextualized words like { "left_context middle_word
     * right_context" }
     */
    public String[] getNextLine() {

        // If the cursor is already exhausted, all three slots stay null.
        String[] output = new String[3];

        if (nextLineNumber > -1) {
            output[0] = kwic.get(nextLineNumber).getLeft();
            output[1] = kwic.get(nextLineNumber).getMatch();
            output[2] = kwic.get(nextLineNumber).getRight();

            nextLineNumber++;
            // Reaching the end of the list or a null entry ends iteration.
            if (nextLineNumber >= kwic.size() || kwic.get(nextLineNumber) == null) {
                nextLineNumber = -1;
            }
        }
        return output;
    }

    public String[] getLine(int i) {
        String[] output = new String[3];
        output[0] = kwic.get(i).getLeft();
        output[1] = kwic.get(i).getMatch();
        output[2] = kwic.get(i).getRight();

        nextLineNumber++;

        return output;
    }

    public String getMatch(int i) {
        return kwic.get(i).getRawMatch();
    }
    
    public String[] getLineOrthoOnly(int i) {
        String[] output = new String[3];
        output[0] = kwic.get(i).getLeftOrtho();
        output[1] = kwic.get(i).getMatchOrtho();
        output[2] = kwic.get(i).getRightOrtho();

        nextLineNumber++;

        return output;
    }

    public int getSize() {
        return kwic.size();
    }
}
