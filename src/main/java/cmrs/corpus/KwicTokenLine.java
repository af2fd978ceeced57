package cmrs.corpus;

public class KwicTokenLine {
	
	private SimpleTokenListWithoutTextId lCtx;
	private SimpleTokenListWithoutTextId match;
	private SimpleTokenListWithoutTextId rCtx;
	
	public KwicTokenLine(String cqpConcLine) {
		// take in a CQP conc line producing raw output with '<' and '>' delimited KWIC sections...
		if (cqpConcLine.equals("")) {
			// handle an empty line...
			this.lCtx = null;
			this.match = null;
			this.rCtx = null;
		} else {
			// remove the line number at the start...
			cqpConcLine = cqpConcLine.replaceAll("^ *?[0-9]+?:  ", "");
			// convert KWIC boundaries to tabs...
			cqpConcLine = cqpConcLine.replaceAll(" ?<", "\t");
			cqpConcLine = cqpConcLine.replaceAll("> ?", "\t");
			cqpConcLine = cqpConcLine.replaceAll("&amp;", "&"); // undo the escaped ampersands from CQP...
			// split left, match, right
			String[] input = cqpConcLine.split("\t");
			if (input.length==3) {
				this.lCtx = new SimpleTokenListWithoutTextId(input[0]," ","/");
				this.match = new SimpleTokenListWithoutTextId(input[1]," ","/");
				this.rCtx = new SimpleTokenListWithoutTextId(input[2]," ","/");
			}
		}
	}
	
	public static KwicTokenLine ReplacePart(KwicTokenLine thisLine, KwicTokenLine withThatLine, int thisPart, int withThatPart) {
		// replaces part of thisLine with part of withThatLine, 
		// where part is LCTX (0), MATCH (1) or RCTX (2).
		switch (thisPart) {
			case 0:			// lCtx
				switch (withThatPart) {
					case 0:		// lCtx
						thisLine.lCtx = withThatLine.lCtx; break;
					case 1:		// match
						thisLine.lCtx = withThatLine.match; break;
					case 2:		// rCtx
						thisLine.lCtx = withThatLine.rCtx; break;		
				} break;
			case 1:			// match
				switch (withThatPart) {
				case 0:		// lCtx
					thisLine.match = withThatLine.lCtx; break;
				case 1:		// match
					thisLine.match = withThatLine.match; break;
				case 2:		// rCtx
					thisLine.match = withThatLine.rCtx; break;		
			} break;
			case 2:			// rCtx
				switch (withThatPart) {
				case 0:		// lCtx
					thisLine.rCtx = withThatLine.lCtx; break;
				case 1:		// match
					thisLine.rCtx = withThatLine.match; break;
				case 2:		// rCtx
					thisLine.rCtx = withThatLine.rCtx; break;		
			} break;			
		}
		return thisLine;
	}
	
	public String getLeft() {
		if (lCtx==null) {
			return "";
		}
		return lCtx.getReadable();
	}

	public String getMatch() {
		if (match==null) {
			return "BAD RESULT FROM CQP";
		}
		return match.getReadable();
	}

	public String getRawMatch() {
		if (match==null) {
			return "BAD RESULT FROM CQP";
		}
		return match.getOrthoString();
	}
	
	public String getRight() {
		if (rCtx==null) {
			return "";
		}
		return rCtx.getReadable();
	}
	
	public String getLeftOrtho() {
		if (lCtx==null) {
			return "";
		}
		return lCtx.getOrthoString();
	}

	public String getMatchOrtho() {
		if (match==null) {
			return "";
		}
		return match.getOrthoString();
	}
	
	public String getRightOrtho() {
		if (rCtx==null) {
			return "";
		}
		return rCtx.getOrthoString();
	}
}
