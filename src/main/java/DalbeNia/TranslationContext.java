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
}
