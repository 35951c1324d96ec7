package DalbeNia;

/**
 * The session a query runs in.
 */
public class QueryContext {
	private QueryLogger logger;

	/**
	 * The log of the query's messages, or null when there is none.
	 */
	public QueryLogger getLogger() {
		return logger;
	}

	public void setLogger(QueryLogger logger) {
		this.logger = logger;
	}
}
