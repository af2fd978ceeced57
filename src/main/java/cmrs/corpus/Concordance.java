/*
 * Holds the state of one concordance query: pages of KWIC lines keyed by page number with one
 * marked current, the match-region dump, an optional frequency list, the total hit count and an
 * error message. setCqpPage and setPage store a page and make it current, while setSize feeds the
 * page-count arithmetic, which caps results at MAX_SIZE hits.
 */
package cmrs.corpus;

import java.util.ArrayList;
import java.util.HashMap;

public class Concordance {

    public static final int MAX_SIZE = 2000;
    public static final int PAGE_SIZE = 100;
    private ConcPage currentPage;
    private int pgInx = -1;
    // match regions read from a CQP match dump
    public MatchRegionList matchDump;

    public FreqList freqList;
    public boolean isEmpty = true;
    private String errorMsg = "";
    public boolean freqListIncluded = false;

    private Integer size = 0;
    public HashMap<Integer, ConcPage> pages = new HashMap<Integer, ConcPage>();

    public void setCqpPage(String cqpConc) {
        setCqpPage(cqpConc, 0);
    }

    public void setCqpPage(String cqpConc, int pageNumber) {
        // Only an empty page string marks the concordance empty; setPage leaves this flag
        // unchanged.
        this.isEmpty = cqpConc.equals("");
        this.currentPage = new ConcPage();
        this.currentPage.setCqpConc(cqpConc);
        this.pages.put(pageNumber, this.currentPage);
        this.pgInx = pageNumber;
    }

    public void setPage(ConcPage concPg, int pageNumber) {
        // Rewinds the page's line cursor to 0, or to -1 when it has no lines, so getNextLine
        // starts from the top.
        concPg.reset();
        this.pages.put(pageNumber, concPg);
        this.pgInx = pageNumber;
        this.currentPage = concPg;
    }

    public ConcPage getPage(long pageNumber) {
        return this.pages.get((int) pageNumber);
    }

    public ConcPage getCurrentPage() {
        return this.pages.get(this.pgInx);
    }

    public String getMatchOnCurrentPage(int i) {
        // getLineOrthoOnly also advances the page's line cursor; index 1 is the match column.
        return currentPage.getLineOrthoOnly(i)[1];
    }

    public int getCurrentPageSize() {
        return this.currentPage.getSize();
    }

    public boolean isLastPage(int pgNumber) {
        // Ceiling division gives the page count, so for size 250, (250+99)/100 = 3 and page 3 is
        // last; any page from 20 on is last because of the MAX_SIZE cap.
        return (this.size + PAGE_SIZE - 1) / PAGE_SIZE <= pgNumber | MAX_SIZE / PAGE_SIZE <= pgNumber;
    }
    
    public ArrayList<MatchRegion> getMatchList(int pageNumber) {
        // Page numbers here are 1-based: page 2 asks for 100 regions starting at offset 100.
        return this.matchDump.getMatchRegionArray((Concordance.PAGE_SIZE * (pageNumber - 1)), Concordance.PAGE_SIZE);
    }

    public void setCqpMatchDump(String cqpDump) {
        matchDump = new MatchRegionList();
        matchDump.setCqpDump(cqpDump);
    }

    public void setCqpMatchDump(MatchRegionList mrl) {
        matchDump = mrl;
    }

    /**
     * sets Frequency List from table
     *
     * @param cqpFreqList
     */
    public void setCqpFreqList(String cqpFreqList, int baseFreq, int concSize) {
        this.freqList = new FreqList();
        // An empty table leaves a fresh, unfilled FreqList and the flag false.
        this.freqListIncluded = !cqpFreqList.equals("");
        if (freqListIncluded) {
            this.freqList.setFreq(cqpFreqList, baseFreq, concSize);
        }
    }

    public void setCqpFreqList(String cqpFreqList) {
        // A multiplier of 1/1 = 1 leaves the parsed frequencies unscaled.
        this.setCqpFreqList(cqpFreqList, 1, 1);
    }

    public void setErrorMessage(String errMsg) {
        this.errorMsg = errMsg;
    }

    public String getErrorMessage() {
        return this.errorMsg;
    }

    public void setSize(String cqpSizeString) {
        // A non-numeric string throws NumberFormatException and keeps the old size.
        this.size = Integer.parseInt(cqpSizeString);
    }

    public int getActualSize() {
        return this.size > MAX_SIZE ? MAX_SIZE : this.size;
    }

    public int getTotalSize() {
        return this.size;
    }

    /**
     * A size of 250 gives 3 pages, 200 gives 2, 0 gives 0, and 2000 or more gives 20.
     */
    public int getSizeInPages() {
        if (this.size >= MAX_SIZE) {
            return MAX_SIZE / PAGE_SIZE;
        } else if (this.size % PAGE_SIZE == 0) {
            return this.size / PAGE_SIZE;
        } else {
            return this.size / PAGE_SIZE + 1;
        }
    }

    public long getCqpPosition(int line) {
        return this.matchDump.getMatchRegion(line).getStartPos();
    }

    public MatchRegion getCqpBeginEndPositions(int line) {
        return this.matchDump.getMatchRegion(line);
    }

}
