package DalbeNia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * The layout of a table's flattened fields that the stream readers walk (ArrowRowReader,
 * JsonRowCollector). Columns are given in schema order with dotted names for record members
 * ("rec.a"); each field, records included, gets an entry, numbered from 1 in that order:
 * skipCounts (entries the field covers, itself included), columnCounts (output columns it
 * spans), jsonFlags (an array read as JSON text: arrays not unnested) and typeCodes
 * (BigQueryResultHandler.TYPE_*; 0 for records).
 */
public class FeatureSet {
	protected boolean unnestArrays;
	protected String[] names;
	protected String[] types;
	protected HashMap<String, String> arrayColumns;

	int columnCount;
	int[] skipCounts;
	int[] columnCounts;
	boolean[] jsonFlags;
	int[] typeCodes;

	public static FeatureSet create() {
		return new FeatureSet();
	}

	public void setUnnestArrays(boolean unnestArrays) {
		this.unnestArrays = unnestArrays;
	}

	/**
	 * A feature set with the settings of base for the given columns; prepare() lays it out.
	 */
	public static FeatureSet forColumns(FeatureSet base, String[] names, String[] types, HashMap<String, String> arrayColumns) {
		FeatureSet features = new FeatureSet();
		features.unnestArrays = base.unnestArrays;
		features.names = names;
		features.types = types;
		features.arrayColumns = arrayColumns;
		return features;
	}

	public void prepare() {
		// Each entry is {skip, columns, type code, JSON flag}; open holds the records not yet closed.
		ArrayList<int[]> entries = new ArrayList<int[]>();
		Vector<String> openPaths = new Vector<String>();
		Vector<Integer> open = new Vector<Integer>();
		columnCount = 0;
		for (int i = 0; i < names.length; i++) {
			String[] parts = PlatformUtil.split(names[i], '.');
			int depth = 0;
			while (depth < parts.length - 1 && depth < open.size() && openPaths.get(depth).equals(path(parts, depth))) {
				depth++;
			}
			while (open.size() > depth) {
				closeRecord(entries, open.remove(open.size() - 1));
				openPaths.remove(openPaths.size() - 1);
			}
			for (; depth < parts.length - 1; depth++) {
				open.add(entries.size());
				openPaths.add(path(parts, depth));
				entries.add(new int[] { 0, columnCount, 0, isJson(path(parts, depth)) });
			}
			int type = types[i] == null ? BigQueryResultHandler.TYPE_UNKNOWN : BigQueryResultHandler.bigQueryTypeCode(types[i]);
			entries.add(new int[] { 1, 1, type, isJson(names[i]) });
			columnCount++;
		}
		while (open.size() > 0) {
			closeRecord(entries, open.remove(open.size() - 1));
		}
		skipCounts = new int[entries.size() + 1];
		columnCounts = new int[entries.size() + 1];
		typeCodes = new int[entries.size() + 1];
		jsonFlags = new boolean[entries.size() + 1];
		for (int i = 0; i < entries.size(); i++) {
			int[] entry = entries.get(i);
			skipCounts[i + 1] = entry[0];
			columnCounts[i + 1] = entry[1];
			typeCodes[i + 1] = entry[2];
			jsonFlags[i + 1] = entry[3] == 1;
		}
	}

	/**
	 * A record covers every entry after its own, and spans the columns added since it opened (its
	 * column field holds the count at opening until now).
	 */
	private void closeRecord(ArrayList<int[]> entries, int index) {
		int[] entry = entries.get(index);
		entry[0] = entries.size() - index;
		entry[1] = columnCount - entry[1];
	}

	/**
	 * The dotted path of the record at the given depth of a column name's parts.
	 */
	private static String path(String[] parts, int depth) {
		StringBuilder path = new StringBuilder(parts[0]);
		for (int i = 1; i <= depth; i++) {
			path.append('.').append(parts[i]);
		}
		return path.toString();
	}

	/**
	 * The layout the stream is read in when arrays are unnested as data: each array is read whole
	 * as JSON text in one column, a repeated record's members included, for the stream handler
	 * to unnest.
	 */
	FeatureSet readArrays() {
		Vector<String> readNames = new Vector<String>();
		Vector<String> readTypes = new Vector<String>();
		for (int i = 0; i < names.length; i++) {
			String name = names[i], type = types[i];
			String[] parts = PlatformUtil.split(name, '.');
			for (int depth = 0; depth < parts.length - 1 && arrayColumns != null; depth++) {
				if (arrayColumns.containsKey(path(parts, depth))) {
					name = path(parts, depth);
					type = "RECORD";
					break;
				}
			}
			if (!readNames.contains(name)) {
				readNames.add(name);
				readTypes.add(type);
			}
		}
		FeatureSet features = forColumns(new FeatureSet(), readNames.toArray(new String[0]), readTypes.toArray(new String[0]), arrayColumns);
		features.prepare();
		return features;
	}

	private int isJson(String path) {
		return !unnestArrays && arrayColumns != null && arrayColumns.containsKey(path) ? 1 : 0;
	}
}
