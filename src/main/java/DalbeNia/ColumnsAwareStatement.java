/*
 * Rewrites a ColumnsQuery into a ResolvedColumnsQuery with its table name resolved, but only for
 * COLUMNS metadata; every other query goes to the base rewrite.
 */
package DalbeNia;

public class ColumnsAwareStatement extends QueryRewriter
{
    @Override
    protected SqlQuery rewrite(SqlQuery query) throws Exception {
        if (query instanceof ColumnsQuery && this.metadataKind == MetadataKind.COLUMNS) {
            final ColumnsQuery columns = (ColumnsQuery)query;
            return new ResolvedColumnsQuery(NameResolver.getInstance().resolve(columns.getTableName()), false, columns);
        }
        return super.rewrite(query);
    }
}
