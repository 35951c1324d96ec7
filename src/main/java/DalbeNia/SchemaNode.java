/*
 * Builds a field tree through first-child and next-sibling links, then flattens it into parallel
 * column arrays. addChild appends fields in insertion order. complete() may be called on any node,
 * but it always walks from the root and stores every result on the root, so the getters read the
 * root's arrays and return null until complete() has run.
 */
package DalbeNia;

import java.util.ArrayList;

/**
 * One field of a result schema; the root (no name) holds the top-level fields. complete() lists
 * the columns: the top-level fields, or with unnestArrays the leaves below every RECORD, named by
 * dotted path ("addr.city"); a column under a REPEATED field is an array column.
 */
public class SchemaNode {
	private String name, type, mode;
	private SchemaNode parent, firstChild, lastChild, next;
	private boolean unnestArrays;
	private String[] columnPaths, columnTypes, columnModes, arrayColumns;

	private SchemaNode(String name, String type, String mode) {
		this.name = name;
		this.type = type;
		this.mode = mode;
	}

	public static SchemaNode createRoot() {
		return new SchemaNode(null, null, null);
	}

	public void setUnnestArrays(boolean unnestArrays) {
		this.unnestArrays = unnestArrays;
	}

	/**
	 * Appends a field and returns it.
	 */
	public SchemaNode addChild(String name, String type, String mode) {
		SchemaNode child = new SchemaNode(name, type, mode);
		child.parent = this;
		// Keeping lastChild makes appending constant-time and preserves insertion order; the first
		// child also becomes firstChild.
		if (lastChild == null) {
			firstChild = child;
		} else {
			lastChild.next = child;
		}
		lastChild = child;
		return child;
	}

	public SchemaNode parent() {
		return parent;
	}

	public SchemaNode firstChild() {
		return firstChild;
	}

	public SchemaNode next() {
		return next;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	/**
	 * The mode; a field sent without one is NULLABLE.
	 */
	public String getMode() {
		// A null mode reports NULLABLE, so isRepeated is false for such fields.
		return mode == null ? "NULLABLE" : mode;
	}

	public boolean isRepeated() {
		return getMode().equalsIgnoreCase("REPEATED");
	}

	public SchemaNode getRootNode() {
		SchemaNode node = this;
		while (node.parent != null) node = node.parent;
		return node;
	}

	public void complete() {
		SchemaNode root = getRootNode();
		ArrayList<String[]> columns = new ArrayList<String[]>();
		ArrayList<String> arrays = new ArrayList<String>();
		// The flag is read from the root only, so call setUnnestArrays on the root before
		// complete(); setting it on a child has no effect.
		root.collect("", false, root.unnestArrays, columns, arrays);
		root.columnPaths = new String[columns.size()];
		root.columnTypes = new String[columns.size()];
		root.columnModes = new String[columns.size()];
		for (int i = 0; i < columns.size(); i++) {
			root.columnPaths[i] = columns.get(i)[0];
			root.columnTypes[i] = columns.get(i)[1];
			root.columnModes[i] = columns.get(i)[2];
		}
		root.arrayColumns = arrays.toArray(new String[0]);
	}

	private void collect(String prefix, boolean repeated, boolean unnest, ArrayList<String[]> columns, ArrayList<String> arrays) {
		for (SchemaNode child = firstChild; child != null; child = child.next) {
			// A child added with a null name is skipped, along with everything below it.
			if (child.name == null) continue;
			String path = prefix + child.name;
			// Repeated status passes down: under a REPEATED RECORD "items", the leaf "items.sku"
			// is listed as an array column even if sku itself is NULLABLE.
			boolean inArray = repeated || child.isRepeated();
			// Without unnesting, or for a leaf, the field itself is one column, so "addr" stays a
			// single RECORD column.
			if (unnest && child.firstChild != null) {
				child.collect(path + ".", inArray, unnest, columns, arrays);
				continue;
			}
			columns.add(new String[] {path, child.type, child.getMode()});
			if (inArray) arrays.add(path);
		}
	}

	public String[] getColumnPaths() {
		return getRootNode().columnPaths;
	}

	public String[] getColumnTypes() {
		return getRootNode().columnTypes;
	}

	public String[] getColumnModes() {
		return getRootNode().columnModes;
	}

	public String[] getArrayColumns() {
		return getRootNode().arrayColumns;
	}
}
