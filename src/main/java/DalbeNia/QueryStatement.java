package DalbeNia;

/**
 * A parsed statement. A SELECT statement carries no WITH list here, so it is its own body and
 * getBody().getSelect() is its select.
 */
public class QueryStatement {
	private SelectStatement select;

	public QueryStatement(SelectStatement select) {
		this.select = select;
	}

	public QueryStatement getBody() {
		return this;
	}

	public SelectStatement getSelect() {
		return select;
	}
}
