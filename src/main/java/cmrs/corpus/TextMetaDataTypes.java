/*
 * Keeps parallel lists of field names and display labels for each named table, in insertion order.
 * A table must be added with addTableName before addFieldAndLabel, which does nothing for an
 * unknown name. Lookups stop at the first table whose name matches.
 */
package cmrs.corpus;

import java.util.ArrayList;

/**
 * The -type- records contain meta-data about the corpus meta-data field values.
 * Each table groups its field names with their display labels.
 */

public class TextMetaDataTypes {
	
	private class TableGroup {
		
		String name;
		ArrayList<String> fields;
		ArrayList<String> labels;
		
		public TableGroup(String tableName) {
			name = tableName;
			fields = new ArrayList<String>();
			labels = new ArrayList<String>();
		}
	}

	private final ArrayList<TableGroup> tables = new ArrayList<TableGroup>();

	public void addTableName(String tableName) {
		tables.add(new TableGroup(tableName));
	}
	
	public void addFieldAndLabel(String tableName, String fieldName, String labelName) {
		boolean done = false;
		TableGroup tg;
		for(int i=0; (!done) && (i < tables.size()); i++) {
			if (tables.get(i).name.equals(tableName)) {
				// add the field and label to the table...
				tg = tables.get(i);
				// Fields and labels are appended together, so the same index links a field to its
				// label.
				tg.fields.add(fieldName);
				tg.labels.add(labelName);
				tables.set(i,tg);
				done = true;
			}
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList<String> getFields(String tableName) {
		ArrayList<String> toReturn = new ArrayList<String>();
		boolean done = false;
		for(int i=0; (!done) && (i < tables.size()); i++) {
			if (tables.get(i).name.equals(tableName)) {
				// Returns a copy, so callers can change it without touching the stored list; an
				// unknown table gives an empty list.
				toReturn = (ArrayList<String>)tables.get(i).fields.clone();
				done = true;
			}
		}		
		return toReturn;
	}
	
	public ArrayList<String> getTableNames() {
		ArrayList<String> toReturn = new ArrayList<String>();
		for(TableGroup tg : this.tables) {
			toReturn.add(tg.name);
		}
		return toReturn;
	}
	
	public String getLabel(String tableName, String fieldName) {
		String label = "";
		boolean done = false;
		for(int i=0; (!done) && (i<this.tables.size()); i++) {
			int inx;
			if (this.tables.get(i).name.equals(tableName)) {
				// A field missing from the table gives index -1, and labels.get then throws
				// IndexOutOfBoundsException; an unknown table returns an empty label.
				inx = this.tables.get(i).fields.indexOf(fieldName);
				label = this.tables.get(i).labels.get(inx);
				done = true;
			}
		}
		return label;
	}

}
