/*
 * Checks that ColumnsAwareStatement resolves a ColumnsQuery only after MetadataKind.COLUMNS is
 * set, reducing backtick, bracket and double-quote quoting to a plain proj.ds.t name, and that it
 * returns any other parsed query unchanged.
 */
package DalbeNia;

import static org.junit.Assert.*;

import org.junit.Test;

public class ColumnsAwareStatementTest {
	@Test
	public void resolvesTheTableOfColumnsQueries() throws Exception {
		ColumnsAwareStatement r = new ColumnsAwareStatement();
		ColumnsQuery columns = new ColumnsQuery("`proj`.[ds].\"t\"");
		assertSame("no metadata kind set: base rewrite", columns, r.rewrite(columns));

		r.setMetadataKind(MetadataKind.COLUMNS);
		SqlQuery resolved = r.rewrite(columns);
		assertTrue(resolved instanceof ResolvedColumnsQuery);
		assertEquals("proj.ds.t", ((ColumnsQuery) resolved).getTableName());
		assertEquals("proj.ds.t", ((ColumnsQuery) r.rewrite(new ColumnsQuery("`proj.ds.t`"))).getTableName());

		ParsedQuery parsed = new ParsedQuery(new QueryStatement(new SimpleSelect()));
		assertSame(parsed, r.rewrite(parsed));
	}
}
