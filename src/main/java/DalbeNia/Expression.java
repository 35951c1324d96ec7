package DalbeNia;

/**
 * A value expression of the syntax tree.
 */
public abstract class Expression extends SqlNode implements SqlExpression {
	/**
	 * Whether a qualifier (a table, dataset or function namespace) comes before the name.
	 */
	public boolean isQualified() {
		return false;
	}
}
