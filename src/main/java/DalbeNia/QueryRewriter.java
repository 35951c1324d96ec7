package DalbeNia;

/**
 * Base of the rewriters that turn a query into one that BigQuery can run. A rewriter overrides
 * rewriteQuery (a parsed SELECT in, a new SELECT or null out) or rewrite (any query).
 */
public abstract class QueryRewriter {
	protected ParsedQuery query;
	protected TranslationContext translationContext;
	protected MetadataKind metadataKind;

	public QueryRewriter() {
	}

	public QueryRewriter(ParsedQuery query, TranslationContext translationContext) {
		this.query = query;
		this.translationContext = translationContext;
	}

	public void setMetadataKind(MetadataKind metadataKind) {
		this.metadataKind = metadataKind;
	}

	/**
	 * The rewritten select, or null when the rewriter does not apply to the query.
	 */
	protected SelectStatement rewriteQuery(ParsedQuery query) throws Exception {
		return null;
	}

	/**
	 * A parsed query whose select rewriteQuery rewrites comes back as a new query; any other
	 * query comes back as it is.
	 */
	protected SqlQuery rewrite(SqlQuery query) throws Exception {
		if (query instanceof ParsedQuery) {
			SelectStatement select = rewriteQuery((ParsedQuery) query);
			if (select != null) return new ParsedQuery(new QueryStatement(select));
		}
		return query;
	}

	/**
	 * Records the only source of a rewritten query as the table that its unqualified columns
	 * belong to.
	 */
	protected void processSource(TableReference source) {
		if (translationContext != null) translationContext.setDefaultSource(source);
	}
}
