package cmrs.corpus;

import java.util.ArrayList;

public class MatchRegionList {

	// this object can accept a lot of match pointers at a time, e.g. a CQP NamedQuery dump...

	public void setCqpDump(String cqpMatchDump) {
		// sets the matchList ArrayList...
		String[] lines = cqpMatchDump.isEmpty() ? new String[0] : cqpMatchDump.split("\n");
		// Replaces any earlier list, including regions added one by one. An empty dump gives an
		// empty list.
		matchList = new ArrayList<MatchRegion>(lines.length);
		for(String line : lines) {
			matchList.add(new MatchRegion(line));
		}
	}

	private ArrayList<MatchRegion> matchList = new ArrayList<MatchRegion>();

	// we allow, but do not enforce, duplicates...

	public void addMatchRegion(MatchRegion mr) {
		// adds a match without checking for duplicates...
		matchList.add(mr);
	}

	public int size() {
		return matchList.size();
	}

	public MatchRegion getMatchRegion(int i) {
		// TODO: Check bounds!
		return matchList.get(i);
	}

	public ArrayList<MatchRegion> getMatchRegionArray(int start, int count) {
		// returns pointers to a subset of entries in matchList.
		// TODO: Add bounds checking to ensure no crash.
		ArrayList<MatchRegion> result = new ArrayList<MatchRegion>();
		// Stops at the list end, so a count past the end returns fewer regions.
		for(int i=start; (i<(start+count)) && (i<matchList.size()); i++) {
			result.add(matchList.get(i));
		}
		return result;
	}

	public String getDumpPage(int pageNumber, int pageSize) {
		// With pagesize=40, pageNumber=1, we should take items 0 to 39
		// page 2 would be 40 to 79
		// page 3 would be 80 to 119
		// page 4 via 120 to 159...
		String result = "";
		// The header is pageSize even when the last page holds fewer lines, unlike getDump, which
		// writes the real count.
		result += pageSize + "\n";
		// Pages count from 1: page 3 with pageSize 40 gives firstLine 80 and lastLine 119. Page 0
		// gives a negative firstLine, and get() throws.
		int lastLine = (pageNumber * pageSize) - 1;
		int firstLine = lastLine - pageSize + 1;
		// truncation against max size of matchList...
		if (lastLine >= matchList.size()) {
			// If firstLine is past the end, the loop below writes nothing.
			lastLine = matchList.size()-1;
		}
		// now same loop, but using new, truncated limits...
		for(int i=firstLine; i<=lastLine; i++) {
			result += matchList.get(i).getStartPos() + "\t" + matchList.get(i).getStopPos() + "\n";
		}
		return result;
	}

	public String getDump() {
		String result = "";
		result += matchList.size() + "\n";
		for(int i=0; i<matchList.size(); i++) {
			result += matchList.get(i).getStartPos() + "\t" + matchList.get(i).getStopPos() + "\n";
		}
		return result;
	}

}
