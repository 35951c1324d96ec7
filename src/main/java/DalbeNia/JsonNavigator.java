package DalbeNia;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * A cursor over a JSON document. Paths such as "items[2].p" are read from the root whatever the
 * cursor's place; moveTo puts the cursor on the node a path names.
 */
public class JsonNavigator {
	private final JsonElement root;
	private JsonElement current;

	public JsonNavigator(String json) {
		this.root = JsonParser.parseString(json);
		this.current = root;
	}

	public boolean hasPath(String path) {
		return find(path) != null;
	}

	public void moveTo(String path) throws CoreException {
		JsonElement node = find(path);
		if (node == null) {
			throw new CoreException("JsonNavigator", "The path " + path + " does not exist.");
		}
		current = node;
	}

	/**
	 * The text of the value under the cursor; null for a JSON null, the JSON text for an object or
	 * array.
	 */
	public String getValue() {
		if (current.isJsonNull()) return null;
		return current.isJsonPrimitive() ? current.getAsString() : current.toString();
	}

	/**
	 * The number of items of the array, or of members of the object, under the cursor.
	 */
	public int getCount() {
		if (current.isJsonArray()) return current.getAsJsonArray().size();
		return current.isJsonObject() ? current.getAsJsonObject().size() : 0;
	}

	private JsonElement find(String path) {
		JsonElement node = root;
		for (String part : path.replace("[", ".[").split("\\.")) {
			if (part.isEmpty()) continue;
			if (part.startsWith("[")) {
				int index = PlatformUtil.parseInt(part.substring(1, part.length() - 1), -1);
				node = node.isJsonArray() && index >= 0 && index < node.getAsJsonArray().size() ? node.getAsJsonArray().get(index) : null;
			} else {
				node = node.isJsonObject() ? node.getAsJsonObject().get(part) : null;
			}
			if (node == null) return null;
		}
		return node;
	}
}
