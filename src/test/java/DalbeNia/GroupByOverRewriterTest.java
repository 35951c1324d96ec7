/*
 * Checks that GroupByOverRewriter turns aggregates with an OVER clause into joins against grouped
 * subqueries. It compares the generated SQL text, and, through an in-memory H2 database, the rows
 * both queries return. Helpers build SimpleSelect trees over an emp table aliased e. rewrite
 * returns the new statement, or null when it declines, and must leave the input tree unchanged.
 */
package DalbeNia;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class GroupByOverRewriterTest {
	private static NodeList list(Object... items) {
		NodeList l = new NodeList();
		for (Object item : items) l.add(item);
		return l;
	}

	private static ColumnReference col(String column) {
		return new ColumnReference("e", column);
	}

	/**
	 * Builds fn(e.salary) with an OVER clause over the given partition and order lists; null for
	 * either leaves that part out.
	 */
	private static AggregateColumn over(String fn, String alias, NodeList partitions, NodeList orderBy) {
		AggregateColumn a = new AggregateColumn(fn, alias, list(col("salary")));
		a.setOver(new OverClause(partitions, orderBy, null));
		return a;
	}

	/** SELECT e.dept, e.salary, <aggregates> FROM emp e */
	private static SimpleSelect select(ColumnExpression... aggregates) {
		SimpleSelect s = new SimpleSelect();
		NodeList columns = list(col("dept"), col("salary"));
		for (ColumnExpression a : aggregates) columns.add(a);
		s.setColumns(columns);
		s.setSource(new TableReference("emp", "e"));
		return s;
	}

	/**
	 * The rewriter receives the query both at construction and in rewriteQuery, wrapped in
	 * QueryStatement and ParsedQuery.
	 */
	private static SelectStatement rewrite(SelectStatement s) throws Exception {
		ParsedQuery q = new ParsedQuery(new QueryStatement(s));
		return new GroupByOverRewriter(q, new TranslationContext()).rewriteQuery(q);
	}

	/** The rows of the query, each as its values joined by '|', sorted. */
	private static List<String> rows(String sql) throws Exception {
		// An unnamed in-memory URL gives each call its own empty database, dropped when the
		// connection closes, so the two queries compared run on identical data.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:")) {
			c.createStatement().execute("CREATE TABLE emp (dept VARCHAR(10), city VARCHAR(10), salary INT)");
			PreparedStatement insert = c.prepareStatement("INSERT INTO emp VALUES (?, ?, ?)");
			// Dept a has salaries 10, 20 and 30 (SUM 60) and dept b has 5 and 7 (SUM 12), so each
			// emp row in the rewrite must join to its department's total.
			Object[][] data = { { "a", "x", 10 }, { "a", "y", 20 }, { "a", "x", 30 }, { "b", "y", 5 }, { "b", "x", 7 } };
			for (Object[] row : data) {
				for (int i = 0; i < row.length; i++) insert.setObject(i + 1, row[i]);
				insert.execute();
			}
			List<String> rows = new ArrayList<String>();
			ResultSet rs = c.createStatement().executeQuery(sql);
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.append(rs.getString(i)).append('|');
				rows.add(row.toString());
			}
			// Sorting makes the comparison ignore row order, which a join may change.
			Collections.sort(rows);
			return rows;
		}
	}

	@Test
	public void rewritesWindowIntoJoinWithSameRows() throws Exception {
		SimpleSelect s = select(over("SUM", "total", list(col("dept")), null));
		String window = s.toString();
		SelectStatement r = rewrite(s);
		// The partition column is added to the subquery's select list and GROUP BY so the ON
		// clause can match it back to e.dept.
		assertEquals("SELECT e.dept, e.salary, SUM_partition.total FROM emp e INNER JOIN (SELECT SUM(e.salary) AS total, e.dept"
			+ " FROM emp e GROUP BY e.dept) AS SUM_partition ON e.dept = SUM_partition.dept", r.toString());
		// Comparing the text before and after shows the rewrite does not change the input tree.
		assertEquals("the input stays as it was", window, s.toString());
		assertEquals(rows(window), rows(r.toString()));
	}

	@Test
	public void severalWindowsGiveTheWindowRows() throws Exception {
		// two partition columns, a second SUM, an aggregate without alias and an empty window
		SimpleSelect s = select(over("SUM", null, list(col("dept"), col("city")), null),
			over("SUM", "by_city", list(col("city")), null), over("COUNT", "n", null, null));
		// a source that already joins a second table keeps that join ahead of the new ones
		TableReference e = new TableReference("emp", "e");
		e.setJoin(new Join(JoinType.INNER, new TableReference("emp", "f"), new BinaryExpression(col("salary"), Operator.EQUAL, new ColumnReference("f", "salary"))));
		s.setSource(e);
		String window = s.toString();
		SelectStatement r = rewrite(s);
		assertTrue(r.toString(), r.toString().contains("FROM emp e INNER JOIN emp f ON e.salary = f.salary INNER JOIN (SELECT"));
		// The empty window has no partition to join on, so its total reaches every row through a
		// CROSS JOIN.
		assertTrue(r.toString(), r.toString().contains(" CROSS JOIN "));
		assertEquals(rows(window), rows(r.toString()));
	}

	@Test
	public void leavesWhatItCannotRewrite() throws Exception {
		AggregateColumn plain = new AggregateColumn("SUM", "s", list(col("salary")));
		// A plain aggregate, a RANK window and a window with ORDER BY each make rewrite return
		// null.
		assertNull(rewrite(select(plain)));
		assertNull(rewrite(select(over("RANK", "r", list(col("dept")), null))));
		assertNull(rewrite(select(over("SUM", "t", list(col("dept")), list(col("salary"))))));
		SimpleSelect grouped = select(over("SUM", "t", list(col("dept")), null));
		// An existing GROUP BY next to an OVER clause is an error, not a null result.
		grouped.setGroupBy(list(col("dept")), false);
		try {
			rewrite(grouped);
			fail();
		} catch (Exception e) {
			assertEquals("Cannot use GROUP BY in a query containing OVER clause.", e.getMessage());
		}
	}
}
