package cmrs.corpus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List the names of the available data fields...
 */

public class TextMetaDataMap {
	/**
	 * Tracks the names of fields in the metadata.
	 */
	private final ArrayList<String> fields = new ArrayList<String>();

	public void addField(String field) {
		fields.add(field);
	}

	/**
	 * Fields and labels are parallel lists matched by index, so add labels in the same order as
	 * fields.
	 */
	public String getField(int i) {
		return fields.get(i);
	}

	/**
	 * Labels to display for the fields.
	 */
	private final ArrayList<String> displayLabels = new ArrayList<String>();

	public void addLabel(String label) {
		displayLabels.add(label);
	}

	public String getLabel(int i) {
		return displayLabels.get(i);
	}

	public int fieldsSize() {
		return fields.size();
	}

	private final HashMap<String, String> metadata = new HashMap<String, String>();

	/**
	 * Setting an existing attribute overwrites its value.
	 */
	public void set(String attrib, String value) {
		metadata.put(attrib, value);
	}

	/**
	 * Returns null for an attribute that was never set.
	 */
	public String getVal(String attrib) {
		return metadata.get(attrib);
	}

}
