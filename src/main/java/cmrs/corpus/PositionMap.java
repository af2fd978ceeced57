/*
 * Exposes one public, mutable HashMap from long keys to long values.
 */
package cmrs.corpus;

import java.util.HashMap;

public class PositionMap {
	
		public HashMap<Long, Long> map = new HashMap<Long, Long>();
	
}
