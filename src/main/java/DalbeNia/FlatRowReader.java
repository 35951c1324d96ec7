package DalbeNia;

import java.util.List;
import java.util.Map;

/**
 * Commits one item per result row, one value per top-level field; a REPEATED or RECORD value is
 * kept as JSON text.
 */
public class FlatRowReader extends RowReader {
	private JsonBuilder json = new JsonBuilder();

	@Override
	protected void readRow(List cells) throws CoreException {
		ItemInfo item = connection.currentItem();
		SchemaNode field = rootNode.firstChild();
		for (int i = 0; i < cells.size(); i++) {
			Object value = ((Map)cells.get(i)).get("v");
			String text;
			if (value == null || value instanceof String) {
				text = convert(field == null ? null : field.getType(), (String)value);
			} else {
				json.reset();
				writeJson(json, null, value, field);
				text = json.getText();
			}
			setColumn(item, field == null ? "" : field.getName(), i, text);
			field = field == null ? null : field.next();
		}
		connection.commitItem();
		rowPosition++;
	}
}
