package DalbeNia;

import java.util.HashMap;
import java.util.Vector;

/**
 * A row read into a row buffer: its values in column order, and the buffer's columns, which map
 * each lower-cased column name to its position in values.
 */
public class BufferedRow {
	public boolean modified;
	public HashMap columns;
	public Vector values;
	public Object bookmark;

	public BufferedRow(boolean modified, HashMap columns, Vector values, Object bookmark) {
		this.modified = modified;
		this.columns = columns;
		this.values = values;
		this.bookmark = bookmark;
	}
}
