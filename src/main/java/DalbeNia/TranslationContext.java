package DalbeNia;

/**
 * State a query keeps while it is translated: the table that unqualified columns belong to,
 * when the query reads a single source.
 */
public class TranslationContext {
	private TableReference defaultSource;

	public TableReference getDefaultSource() {
		return defaultSource;
	}

	public void setDefaultSource(TableReference defaultSource) {
		this.defaultSource = defaultSource;
	}

	/**
	 * The select as SQL, each column reference that names no table qualified with the default
	 * source (its alias, or the last part of its name).
	 */
	public String translate(SelectStatement select) throws Exception {
		if (defaultSource != null) {
			final String qualifier = new TableReference(defaultSource.getAliasOrName(), null).getTableId();
			SqlNode.rewrite(select, new ExpressionRewriter() {
				public SqlNode rewrite(Expression expression) {
					return new ColumnReference(qualifier, ((ColumnReference) expression).getAlias());
				}

				public boolean matches(Expression expression) {
					return expression instanceof ColumnReference && !expression.isQualified();
				}
			});
		}
		return select.toString();
	}
}
