package DalbeNia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of one insertAll row that belong to records: a flattened column such as "addr.city"
 * is held here and written back nested, "addr":{"city":...}, after the row's other columns.
 */
public class ColumnState {
	private LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

	/**
	 * True for a column that is a member of a record (its name holds a '.').
	 */
	public boolean isRecordMember(String name) {
		return name != null && name.indexOf('.') > 0;
	}

	@SuppressWarnings("unchecked")
	public void set(String name, String json) {
		String[] parts = PlatformUtil.split(name, ".");
		LinkedHashMap<String, Object> level = values;
		for (int i = 0; i < parts.length - 1; i++) {
			Object child = level.get(parts[i]);
			if (!(child instanceof LinkedHashMap)) {
				level.put(parts[i], child = new LinkedHashMap<String, Object>());
			}
			level = (LinkedHashMap<String, Object>)child;
		}
		level.put(parts[parts.length - 1], json);
	}

	/**
	 * Appends the records as members, with a leading comma unless nothing was written before.
	 */
	public void appendTo(StringBuilder out, boolean nothingWritten) {
		append(values, out, !nothingWritten);
	}

	@SuppressWarnings("unchecked")
	private static void append(Map<String, Object> level, StringBuilder out, boolean comma) {
		for (Map.Entry<String, Object> entry : level.entrySet()) {
			if (comma) {
				out.append(',');
			}
			comma = true;
			PlatformUtil.appendJsonString(entry.getKey(), true, out);
			out.append(':');
			if (entry.getValue() instanceof Map) {
				out.append('{');
				append((Map<String, Object>)entry.getValue(), out, false);
				out.append('}');
			} else {
				out.append(entry.getValue());
			}
		}
	}

	public void clear() {
		values.clear();
	}
}
