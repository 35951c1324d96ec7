/*
 * Maps ItemInfo reads and writes onto the attributes of a FieldHandle, keeping the schema and
 * status flags as @-named attributes; defaults fill only names not yet held, while copyFrom
 * overwrites.
 */
package DalbeNia;

/**
 * The ItemInfo whose values are the attributes of a FieldHandle. Entry i of a list Name is the
 * attribute Name (i = 0) or Name#i.
 */
public class HandleItemInfo implements ItemInfo {
	private FieldHandle handle;
	private boolean enabled;

	public HandleItemInfo(FieldHandle handle) {
		this.handle = handle;
	}

	public FieldHandle getHandle() {
		return handle;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private static String slot(String name, int index) {
		return index == 0 ? name : name + "#" + index;
	}

	@Override
	public String get(String name) {
		return handle.getAttribute(name);
	}

	@Override
	public void set(String name, String value) {
		// A name ending in # appends: with tag and tag#1 set, count gives 2, so "tag#" writes
		// tag#2.
		if (name.endsWith("#")) {
			String list = name.substring(0, name.length() - 1);
			setIndexed(list, value, count(list));
		} else {
			handle.putAttribute(name, value);
		}
	}

	/**
	 * Writes entry index of the list; entries skipped over become null.
	 */
	@Override
	public void setIndexed(String name, String value, int index) {
		// Fills the gap first: writing index 3 of an empty list sets Name, Name#1 and Name#2 to
		// null.
		for (int i = count(name); i < index; i++) {
			handle.putAttribute(slot(name, i), null);
		}
		handle.putAttribute(slot(name, index), value);
	}

	@Override
	public int count(String name) {
		// Counts the slots present from 0 up, null values included, and stops at the first missing
		// one.
		int n = 0;
		while (handle.hasAttribute(slot(name, n))) n++;
		return n;
	}

	@Override
	public String getIndexed(String name, int index) {
		return handle.getAttribute(slot(name, index));
	}

	@Override
	public void addDefaults(ItemInfo defaults) {
		// The cast requires defaults to be a HandleItemInfo; names already held keep their values.
		if (defaults != null) handle.copyFrom(((HandleItemInfo)defaults).handle, false);
	}

	@Override
	public void copyFrom(ItemInfo source) {
		handle.copyFrom(((HandleItemInfo)source).handle, true);
	}

	@Override
	public void setSchema(boolean schema) {
		handle.putAttribute("@isschema", schema ? "true" : null);
	}

	@Override
	public void setStatus(String status) {
		handle.putAttribute("@status", status);
	}
}
