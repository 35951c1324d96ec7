/*
 * Collects Table entries in the order added and hands them out as an array.
 */
package DalbeNia;

import java.util.Vector;

/**
 * A growing list of tables.
 */
public class TableList {
	private Vector<Table> tables = new Vector<Table>();

	public void add(Table table) {
		tables.add(table);
	}

	public Table[] toArray() {
		return tables.toArray(new Table[tables.size()]);
	}
}
