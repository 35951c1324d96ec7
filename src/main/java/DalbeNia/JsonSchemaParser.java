package DalbeNia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns a JSON document into rows of flat values. The root is named "json", and rowPath names the
 * node whose array elements (or whose single object) are the rows. In a row each leaf is named by
 * its path below the row joined with "_", where element k of an array adds "_k" (element 0 adds
 * nothing): fields[1].fields[0].type is "fields_1_fields_type". The aliases map full paths such as
 * "/json/kind" or "/json/error/errors[0]/reason" (no index means element 0) to names: inside a
 * row an alias renames the leaf, outside the rows its value is set on every row.
 * Without a handler the rows are committed to the context; with one, an error document
 * (a "/json/error" node) makes each row the current item for handleError, any other document
 * goes to setRows.
 */
public class JsonSchemaParser implements JsonEventListener {
	protected ConnectionProperties context;
	protected ParseHandler handler;
	protected Hashtable columns;
	protected ArrayList<ItemInfo> rows = new ArrayList<ItemInfo>();

	// Parse state: the open keys (String), objects (null) and arrays (int[] {index}) from the root.
	private ArrayList<Object> stack;
	private String[] rowPath;
	private HashMap<String, String> aliases;
	private boolean allLeaves;
	private TreeMap<Integer, ItemInfo> found;
	private HashMap<String, String> shared;
	private boolean errorFound;

	public JsonSchemaParser(ConnectionProperties context) {
		this.context = context;
	}

	public void setHandler(ParseHandler handler) {
		this.handler = handler;
	}

	public void setColumns(Hashtable columns) {
		this.columns = columns;
	}

	/**
	 * Parses the document; null aliases take the map given to setColumns. With allLeaves false
	 * only the aliased leaves are kept.
	 */
	public void parse(String json, Hashtable aliases, String rowPath, boolean allLeaves) throws CoreException {
		Map source = aliases != null ? aliases : columns;
		this.aliases = new HashMap<String, String>();
		if (source != null) {
			for (Object key : source.keySet()) {
				this.aliases.put(key.toString().replace("[0]", "").toLowerCase(), source.get(key).toString());
			}
		}
		String[] parts = PlatformUtil.split(rowPath.replace('/', ','), true, ',');
		this.rowPath = parts.length == 0 ? new String[] {"json"} : parts;
		this.allLeaves = allLeaves;
		this.stack = new ArrayList<Object>();
		this.found = new TreeMap<Integer, ItemInfo>();
		this.shared = new HashMap<String, String>();
		this.errorFound = false;
		rows = new ArrayList<ItemInfo>();
		if (PlatformUtil.isEmpty(json)) {
			return;
		}
		JsonEventParser parser = new JsonEventParser(this);
		parser.input(json);
		parser.parse();
		for (ItemInfo row : found.values()) {
			for (Map.Entry<String, String> value : shared.entrySet()) {
				row.set(value.getKey(), value.getValue());
			}
			rows.add(row);
		}
		if (handler == null) {
			if (context != null) {
				for (ItemInfo row : rows) {
					context.currentItem().copyFrom(row);
					context.commitItem();
				}
			}
		} else if (errorFound) {
			for (ItemInfo row : rows) {
				context.currentItem().copyFrom(row);
				handler.handleError(context);
			}
		} else {
			handler.setRows(rows);
		}
	}

	@Override
	public void onStartElement(String text) {
		if (text.equals("{") || text.equals("[")) {
			startValue();
			stack.add(text.equals("[") ? new int[] {-1} : null);
		} else {
			stack.add(text);
		}
	}

	@Override
	public void onEndElement(String text) {
		stack.remove(stack.size() - 1);
	}

	@Override
	public void onCharacters(String text) {
		startValue();
		ArrayList<Object> path = new ArrayList<Object>();
		for (Object entry : stack) {
			if (entry instanceof String) {
				path.add(entry);
			} else if (entry instanceof int[]) {
				path.add(((int[])entry)[0]);
			}
		}
		if (path.size() > 1 && path.get(0).equals("json") && path.get(1).equals("error")) {
			errorFound = true;
		}
		int n = 0;
		while (n < rowPath.length && n < path.size() && rowPath[n].equals(path.get(n))) n++;
		if (n < rowPath.length || path.size() == n) {
			String alias = aliases.get(aliasPath(path, 0).toLowerCase());
			if (alias != null) {
				shared.put(alias, JsonEventParser.decodeValue(text));
			}
			return;
		}
		int row = 0;
		if (path.get(n) instanceof Integer) {
			row = (Integer)path.get(n);
			path.remove(n);
			if (path.size() == n) return;
		}
		String name = aliases.get(aliasPath(path, 0).toLowerCase());
		if (name == null && allLeaves) {
			StringBuilder sb = new StringBuilder();
			for (int i = n; i < path.size(); i++) {
				Object part = path.get(i);
				if (part instanceof String) {
					sb.append(sb.length() > 0 ? "_" : "").append(part);
				} else if ((Integer)part > 0) {
					sb.append('_').append(part);
				}
			}
			name = sb.toString();
		}
		if (name != null) {
			ItemInfo item = found.get(row);
			if (item == null) {
				found.put(row, item = new ResultRow());
			}
			item.set(name, JsonEventParser.decodeValue(text));
		}
	}

	/**
	 * Counts a new element when a value starts inside an array; the root value gets its name.
	 */
	private void startValue() {
		if (stack.isEmpty()) {
			stack.add("json");
		} else if (stack.get(stack.size() - 1) instanceof int[]) {
			((int[])stack.get(stack.size() - 1))[0]++;
		}
	}

	private static String aliasPath(ArrayList<Object> path, int from) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < path.size(); i++) {
			Object part = path.get(i);
			if (part instanceof String) {
				sb.append('/').append(part);
			} else if ((Integer)part > 0) {
				sb.append('[').append(part).append(']');
			}
		}
		return sb.toString();
	}
}
