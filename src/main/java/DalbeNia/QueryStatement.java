package DalbeNia;

/**
 * A parsed statement. A SELECT statement carries no WITH list here, so it is its own body and
 * getBody().getSelect() is its select.
 */
public class QueryStatement {
	private SelectStatement select;
	private String text;

	public QueryStatement(SelectStatement select) {
		this.select = select;
	}

	/**
	 * The statement as the engine received it, with its SQL text.
	 */
	public QueryStatement(String text, SelectStatement select) {
		this(select);
		this.text = text;
	}

	/**
	 * The SQL text of the statement; null when it was built without one.
	 */
	public String getText() {
		return text;
	}

	public QueryStatement getBody() {
		return this;
	}

	public SelectStatement getSelect() {
		return select;
	}
}
