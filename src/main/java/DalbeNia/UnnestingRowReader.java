package DalbeNia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Commits one item per combination of array elements of a result row: each element of a REPEATED
 * field makes its own item, RECORD fields give one value per leaf (named "rec.field"), and an
 * empty array gives one item with nulls. Position and limit count the items.
 */
public class UnnestingRowReader extends RowReader {
	@Override
	protected void readRow(List cells) throws CoreException {
		for (Map<String, String> values : expand(cells, rootNode, "")) {
			if (readLimit != -1 && rowPosition >= readLimit) {
				return;
			}
			ItemInfo item = connection.currentItem();
			for (Map.Entry<String, String> value : values.entrySet()) {
				setColumn(item, value.getKey(), PlatformUtil.indexOf(columnPaths, value.getKey()), value.getValue());
			}
			connection.commitItem();
			rowPosition++;
		}
	}

	/**
	 * The combinations of the values of a record's cells.
	 */
	private List<Map<String, String>> expand(List cells, SchemaNode record, String prefix) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		result.add(new LinkedHashMap<String, String>());
		SchemaNode field = record.firstChild();
		for (Object cell : cells) {
			List<Map<String, String>> options = values(field, ((Map)cell).get("v"), prefix, true);
			List<Map<String, String>> combined = new ArrayList<Map<String, String>>();
			for (Map<String, String> left : result) {
				for (Map<String, String> right : options) {
					Map<String, String> both = new LinkedHashMap<String, String>(left);
					both.putAll(right);
					combined.add(both);
				}
			}
			result = combined;
			field = field.next();
		}
		return result;
	}

	private List<Map<String, String>> values(SchemaNode field, Object value, String prefix, boolean whole) {
		String path = prefix + field.getName();
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		if (whole && value instanceof List) {
			for (Object element : (List)value) {
				result.addAll(values(field, ((Map)element).get("v"), prefix, false));
			}
		} else if (value instanceof Map) {
			result.addAll(expand((List)((Map)value).get("f"), field, path + "."));
		} else if (field.firstChild() == null) {
			Map<String, String> single = new LinkedHashMap<String, String>();
			single.put(path, convert(field.getType(), (String)value));
			result.add(single);
		}
		if (result.isEmpty()) {
			result.add(new LinkedHashMap<String, String>());
		}
		return result;
	}
}
