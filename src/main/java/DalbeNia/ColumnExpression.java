package DalbeNia;

/**
 * An expression that can stand as a column of a select list.
 */
public abstract class ColumnExpression extends Expression {
	/**
	 * The name the column goes by in a result.
	 */
	public abstract String getAlias();
}
