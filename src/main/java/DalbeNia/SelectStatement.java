package DalbeNia;

/**
 * A SELECT query of the syntax tree.
 */
public abstract class SelectStatement extends SqlNode {
	public abstract NodeList getColumns();

	/**
	 * The GROUP BY items; empty when there are none.
	 */
	public abstract NodeList getGroupBy();
}
