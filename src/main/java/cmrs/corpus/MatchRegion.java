package cmrs.corpus;

public class MatchRegion {

	/** The CQP debug dump line is a pair of long integers, denoting the first and
	 *  last corpus positions of a match.
	 */  
	
	private long b;
	private long e;	
	
	/**
	 * An empty dump line leaves both positions at 0.
	 */
	public MatchRegion(String cqpDumpLine) {
		// This contructor must never directly use the CQP engine...
		if (!cqpDumpLine.equals("")) {
			// Expects two tab-separated numeric fields; fewer fields or non-numeric text throws.
			String[] input = cqpDumpLine.split("\t");
			b = Long.parseLong(input[0]);
			e = Long.parseLong(input[1]);
		}
	}
	
	public MatchRegion(long firstPos, long lastPos) {
		this.b = firstPos;
		this.e = lastPos;
	}
	
	public long getStartPos() {
		return b;
	}
	
	public long getStopPos() {
		return e;
	}

}
