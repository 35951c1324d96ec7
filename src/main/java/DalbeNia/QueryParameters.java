package DalbeNia;

import java.util.Vector;

/**
 * The parameter values the engine binds to a statement; the command hands them on to the
 * statement's translation.
 * Each row holds the values of the statement's ? marks in order; a bulk statement has a row per
 * execution, read as the input rows of an insert. The translation binds the values it sends,
 * each with its BigQuery type, and the jobs send those as positional query parameters.
 */
public class QueryParameters implements BaseInsertRequest.RowReader {
	protected Vector<Vector<String>> rows = new Vector<Vector<String>>();
	protected int position = -1;
	protected Vector<String[]> bound = new Vector<String[]>();

	public void addRow(String... values) {
		Vector<String> row = new Vector<String>();
		for (String value : values) row.add(value);
		rows.add(row);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public boolean next() {
		if (position + 1 >= rows.size()) return false;
		position++;
		return true;
	}

	@Override
	public String getString(int column) {
		return getValue(Math.max(position, 0), column);
	}

	public String getValue(int row, int column) {
		Vector<String> values = rows.get(row);
		return column < values.size() ? values.get(column) : null;
	}

	public void reset() {
		position = -1;
	}

	public void clearBound() {
		bound.clear();
	}

	public void bind(String type, String value) {
		bound.add(new String[] {type, value});
	}

	/**
	 * Writes the bound values as a job's positional query parameters; nothing when none is bound.
	 */
	public void appendTo(JsonBuilder json) {
		if (bound.isEmpty()) return;
		json.property("parameterMode").value("POSITIONAL");
		json.beginArray("queryParameters");
		for (String[] parameter : bound) {
			json.beginObject().beginObject("parameterType").property("type").value(parameter[0]).endObject();
			json.beginObject("parameterValue");
			if (parameter[1] != null) json.property("value").value(parameter[1]);
			json.endObject().endObject();
		}
		json.endArray();
	}
}
