package DalbeNia;

/**
 * Writes one column's values into an insertAll row as JSON. A scalar goes as a JSON string, which
 * insertAll converts to the column's type (a value it cannot convert is reported for its row); a
 * RECORD or REPEATED value is JSON text already and goes as it is; null goes as null.
 */
public class ColumnWriter {
	public String name;
	private boolean json;

	public ColumnWriter(Argument column) {
		this.name = column.getName();
		String type = PlatformUtil.nvl(column.getAttribute("other:dataType"), "");
		this.json = type.equalsIgnoreCase("RECORD") || type.equalsIgnoreCase("STRUCT") || "REPEATED".equalsIgnoreCase(column.getAttribute("other:mode"));
	}

	public void write(String value, StringBuilder out) {
		if (value == null) {
			out.append("null");
		} else if (json) {
			out.append(value);
		} else {
			PlatformUtil.appendJsonString(value, true, out);
		}
	}
}
