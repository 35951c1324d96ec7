package DalbeNia;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the "rows" array of a query result from the parser's events and commits each row as an
 * item of the connection. The rows are {"f":[{"v":...}]}: a scalar is a string (or null), a
 * REPEATED value an array of {"v":...}, a RECORD value {"f":[...]}. A value goes to the column
 * whose lower-cased name is its path in columnIndexes, else to the column at its position.
 * Dates and times become 100-ns ticks since 0001-01-01. rowPosition counts the rows read for the
 * query; rows from readLimit on are dropped. Errors are kept for finish().
 */
public abstract class RowReader {
	protected ConnectionProperties connection;
	protected HashMap columnIndexes;
	protected String[] columnPaths, columnTypes, columnModes, arrayColumns;
	protected SchemaNode rootNode;
	protected int readLimit = -1;
	protected int rowPosition;
	protected boolean finished;
	protected CoreException error;
	private String[] slotNames;
	// The open arrays (List) and objects (Map) of the rows array, with the key being read in each.
	private ArrayList<Object> containers = new ArrayList<Object>();
	private ArrayList<String> keys = new ArrayList<String>();

	public void setConnection(ConnectionProperties connection) {
		this.connection = connection;
	}

	public void setColumnIndexes(HashMap columnIndexes) {
		this.columnIndexes = columnIndexes;
	}

	public void setColumnPaths(String[] columnPaths) {
		this.columnPaths = columnPaths;
	}

	public void setColumnTypes(String[] columnTypes) {
		this.columnTypes = columnTypes;
	}

	public void setColumnModes(String[] columnModes) {
		this.columnModes = columnModes;
	}

	public void setRootNode(SchemaNode rootNode) {
		this.rootNode = rootNode;
	}

	public void setArrayColumns(String[] arrayColumns) {
		this.arrayColumns = arrayColumns;
	}

	public void setReadLimit(int readLimit) {
		this.readLimit = readLimit;
	}

	public void setRowPosition(int rowPosition) {
		this.rowPosition = rowPosition;
	}

	public int getRowPosition() {
		return rowPosition;
	}

	public boolean isFinished() {
		return finished;
	}

	public void finish() throws CoreException {
		finished = true;
		if (error != null) {
			throw error;
		}
	}

	public void onStartElement(String text) {
		if (text.equals("{")) {
			containers.add(new LinkedHashMap<String, Object>());
			keys.add(null);
		} else if (text.equals("[")) {
			containers.add(new ArrayList<Object>());
			keys.add(null);
		} else if (!containers.isEmpty()) {
			keys.set(keys.size() - 1, text);
		}
	}

	public void onCharacters(String text) {
		add(text);
	}

	public void onEndElement(String text) {
		if (text.equals("}") || text.equals("]")) {
			Object value = containers.remove(containers.size() - 1);
			keys.remove(keys.size() - 1);
			if (containers.size() == 1) {
				if (error == null && (readLimit == -1 || rowPosition < readLimit)) {
					try {
						readRow((List)((Map)value).get("f"));
					} catch (CoreException e) {
						error = e;
					} catch (RuntimeException e) {
						error = new CoreException("", "Error reading row " + rowPosition + ": " + PlatformUtil.getErrorMessage(e), e);
					}
				}
			} else if (!containers.isEmpty()) {
				add(value);
			}
		} else if (containers.isEmpty()) {
			// The end of the "rows" member itself.
			finished = true;
		}
	}

	private void add(Object value) {
		if (containers.isEmpty()) return;
		Object top = containers.get(containers.size() - 1);
		if (top instanceof List) {
			((List)top).add(value);
		} else {
			((Map)top).put(keys.get(keys.size() - 1), value);
		}
	}

	/**
	 * Commits the items of one row, given its cells.
	 */
	protected abstract void readRow(List cells) throws CoreException;

	/**
	 * Sets a value on the current item under the column its path or position names.
	 */
	protected void setColumn(ItemInfo item, String path, int position, String value) {
		String key = path.toLowerCase();
		if (columnIndexes != null && !columnIndexes.containsKey(key)) {
			if (slotNames == null) {
				slotNames = new String[columnIndexes.size()];
				for (Object name : columnIndexes.keySet()) {
					int slot = (Integer)columnIndexes.get(name);
					if (slot < slotNames.length) slotNames[slot] = (String)name;
				}
			}
			if (position >= 0 && position < slotNames.length && slotNames[position] != null) key = slotNames[position];
		}
		item.set(key, value);
	}

	/**
	 * The value of a scalar cell: TIMESTAMP (seconds), DATE, TIME and DATETIME as ticks, anything
	 * else as its text.
	 */
	protected static String convert(String type, String raw) {
		String text = JsonEventParser.decodeValue(raw);
		if (text == null || type == null) {
			return text;
		}
		switch (BigQueryResultHandler.bigQueryTypeCode(type.toUpperCase())) {
			case BigQueryResultHandler.TYPE_TIMESTAMP:
				long micros = new BigDecimal(text).movePointRight(6).setScale(0, java.math.RoundingMode.FLOOR).longValueExact();
				return (micros + BigQueryResultHandler.EPOCH_OFFSET_MICROS) * BigQueryResultHandler.TICKS_PER_MICRO + "";
			case BigQueryResultHandler.TYPE_DATE:
				return (LocalDate.parse(text).toEpochDay() + BigQueryResultHandler.EPOCH_OFFSET_DAYS) * BigQueryResultHandler.TICKS_PER_DAY + "";
			case BigQueryResultHandler.TYPE_TIME:
				long ticks = LocalTime.parse(text).toNanoOfDay() / 100;
				return ticks - ticks % BigQueryResultHandler.TICKS_PER_MILLI + "";
			case BigQueryResultHandler.TYPE_DATETIME:
				LocalDateTime dateTime = LocalDateTime.parse(text);
				return (dateTime.toEpochSecond(ZoneOffset.UTC) + BigQueryResultHandler.EPOCH_OFFSET_SECONDS) * BigQueryResultHandler.TICKS_PER_SECOND + dateTime.getNano() / 100 + "";
			default:
				return text;
		}
	}

	/**
	 * Writes a REPEATED or RECORD cell value as JSON: arrays as arrays, records as objects named by
	 * the field's children, numbers and booleans bare.
	 */
	protected static void writeJson(JsonBuilder json, String name, Object value, SchemaNode field) {
		if (value instanceof List) {
			json.writeValue(name, null);
			json.beginArray();
			for (Object element : (List)value) {
				writeJson(json, null, ((Map)element).get("v"), field);
			}
			json.endArray();
		} else if (value instanceof Map) {
			json.writeValue(name, null);
			json.beginObject();
			SchemaNode child = field == null ? null : field.firstChild();
			int i = 0;
			for (Object cell : (List)((Map)value).get("f")) {
				writeJson(json, child == null ? "f" + i : child.getName(), ((Map)cell).get("v"), child);
				child = child == null ? null : child.next();
				i++;
			}
			json.endObject();
		} else {
			String raw = (String)value;
			String type = field == null || field.getType() == null ? "" : field.getType().toUpperCase();
			boolean bare = type.equals("INTEGER") || type.equals("INT64") || type.equals("FLOAT") || type.equals("FLOAT64") || type.equals("NUMERIC") || type.equals("BIGNUMERIC") || type.equals("BOOLEAN") || type.equals("BOOL");
			json.writeValue(name, raw == null || raw.equals("null") ? "null" : bare ? JsonEventParser.decodeValue(raw) : raw);
		}
	}
}
