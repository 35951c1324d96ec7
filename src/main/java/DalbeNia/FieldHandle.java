package DalbeNia;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A bag of named string attributes with namespace bindings. Names ignore case and keep the order
 * and spelling in which they were first set; values may be null.
 */
public class FieldHandle {
	// lower-cased name -> { name as first set, value }
	private LinkedHashMap<String, String[]> attributes = new LinkedHashMap<String, String[]>();
	private Hashtable<String, String> namespaces = new Hashtable<String, String>();

	public FieldHandle() {
	}

	/**
	 * Subclasses may send the value elsewhere; the handle's own copies use putAttribute.
	 */
	public void setAttribute(String name, String value) throws CoreException {
		putAttribute(name, value);
	}

	final void putAttribute(String name, String value) {
		String key = name.toLowerCase();
		String[] entry = attributes.get(key);
		if (entry == null) {
			attributes.put(key, new String[] { name, value });
		} else {
			entry[1] = value;
		}
	}

	public String getAttribute(String name) {
		String[] entry = attributes.get(name.toLowerCase());
		return entry == null ? null : entry[1];
	}

	boolean hasAttribute(String name) {
		return attributes.containsKey(name.toLowerCase());
	}

	/**
	 * The names that match the glob pattern, such as "profile:*", in the order they were set.
	 */
	public Vector getAttributeNames(String pattern) {
		Vector names = new Vector();
		for (String[] entry : attributes.values()) {
			if (PatternUtil.matches(entry[0], pattern)) names.add(entry[0]);
		}
		return names;
	}

	public void addNamespace(String prefix, String uri) {
		namespaces.put(prefix, uri);
	}

	/**
	 * Copies the attributes and namespaces of the source; without overwrite, names already held
	 * keep their values.
	 */
	public void copyFrom(FieldHandle source, boolean overwrite) {
		for (String[] entry : source.attributes.values()) {
			if (overwrite || !hasAttribute(entry[0])) putAttribute(entry[0], entry[1]);
		}
		for (Map.Entry<String, String> ns : source.namespaces.entrySet()) {
			if (overwrite || !namespaces.containsKey(ns.getKey())) namespaces.put(ns.getKey(), ns.getValue());
		}
	}

	public void copyAttributes(FieldHandle source, boolean overwrite) {
		copyFrom(source, overwrite);
	}
}
