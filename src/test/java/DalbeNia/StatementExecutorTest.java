package DalbeNia;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.GoogleStandIn;

/**
 * SQL statements run through BigQueryStatementExecutor.execute, as an engine runs them, against
 * the stand-in.
 */
public class StatementExecutorTest {
	private static GoogleStandIn standIn;
	private static BigQueryConnection connection = BigQueryCommandTest.connection("ProjectId", "p", "DatasetId", "ds");

	@BeforeClass
	public static void start() throws Exception {
		standIn = GoogleStandIn.start(0);
		System.setProperty(GoogleServiceRoot.PROPERTY, standIn.root());
		for (String sql : new String[] {"CREATE SCHEMA ds",
				"CREATE TABLE `ds.people` (id INT64, name STRING)",
				"INSERT INTO `ds.people` VALUES (1, 'ann'), (2, 'bob'), (3, 'cy'), (4, 'dee'), (5, 'eve')",
				"CREATE TABLE `ds.tagged` (id INT64, tags STRING ARRAY)",
				"INSERT INTO `ds.tagged` VALUES (1, ARRAY['a', 'b']), (2, ARRAY['c'])"}) {
			BigQueryCommandTest.run(connection, "Operation", "googlebigqueryJobsInsert", "Query", sql);
		}
	}

	@AfterClass
	public static void stop() {
		System.clearProperty(GoogleServiceRoot.PROPERTY);
		standIn.stop();
	}

	/**
	 * Runs the statement with the request values; the parameters, when given, are its rows.
	 */
	static ConnectionProperties execute(BigQueryConnection connection, String sql, QueryParameters parameters, String... nameValues) throws CoreException {
		ConnectionProperties context = BigQueryCommandTest.context(connection, nameValues);
		context.setAttribute("query", QueryStatement.parse(sql));
		context.setAttribute("parameters", parameters);
		new BigQueryStatementExecutor().execute(context);
		return context;
	}

	static ConnectionProperties execute(String sql, String... nameValues) throws CoreException {
		return execute(connection, sql, null, nameValues);
	}

	/**
	 * The column names of the schema items, then the rows (items and paged rows) with the values
	 * of the names given.
	 */
	static List<String> output(ConnectionProperties context, String... names) {
		List<String> out = new ArrayList<String>();
		for (ItemInfo item : context.getItems()) {
			if (item.get("@isschema") != null) {
				out.add(item.get("ColumnName"));
				continue;
			}
			StringBuilder row = new StringBuilder();
			for (String name : names) row.append(row.length() > 0 ? "/" : "").append(item.get(name));
			out.add(row.toString());
		}
		for (RowChange change : context.getRowQueue()) {
			StringBuilder row = new StringBuilder();
			for (String name : names) row.append(row.length() > 0 ? "/" : "").append(change.after.values.get((Integer) change.after.columns.get(name)));
			out.add(row.toString());
		}
		return out;
	}

	@Test
	public void selectsPageByPage() throws Exception {
		ConnectionProperties first = execute("SELECT id, name FROM people ORDER BY id", "Action", "Get", "PageSize", "2");
		System.out.println(output(first, "id", "name") + " " + first.getPageToken());
		ConnectionProperties next = execute("SELECT id, name FROM people ORDER BY id", "Action", "Get", "PageSize", "2", "rows@next", first.getPageToken());
		System.out.println(output(next, "id", "name") + " " + next.getPageToken());
		ConnectionProperties limited = execute("SELECT id, name FROM people ORDER BY id LIMIT 3", "Action", "Get");
		System.out.println(output(limited, "id", "name") + " " + limited.getPageToken());
	}

	@Test
	public void readsWholeTables() throws Exception {
		ConnectionProperties storage = execute("SELECT * FROM people", "Table", "people", "Action", "Get");
		System.out.println(output(storage, "id", "name") + " " + storage.getPageToken());
		ConnectionProperties rest = execute("SELECT * FROM people", "Table", "people", "Action", "Get", "UseStorageAPI", "false");
		System.out.println(output(rest, "id", "name") + " " + rest.getPageToken());
	}
}
