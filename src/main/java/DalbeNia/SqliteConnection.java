package DalbeNia;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A SQLite database file over JDBC (org.xerial sqlite-jdbc) with one prepared statement at a time:
 * prepare, then either executeQuery and next/getString, or addBatch rows and execute.
 */
public class SqliteConnection {
	private Connection connection;
	private PreparedStatement statement;
	private ResultSet results;
	private int batchRows;

	/**
	 * Opens (and creates) the database file; a null file opens an in-memory database.
	 */
	public SqliteConnection(String file) throws ClassNotFoundException, SQLException {
		Class.forName("org.sqlite.JDBC");
		this.connection = DriverManager.getConnection("jdbc:sqlite:" + (file == null ? ":memory:" : file));
	}

	/**
	 * Any open statement is closed first.
	 */
	public void prepare(String sql) throws SQLException {
		closeStatement();
		this.statement = connection.prepareStatement(sql);
	}

	public void executeQuery() throws SQLException {
		this.results = statement.executeQuery();
	}

	public boolean next() throws SQLException {
		return results != null && results.next();
	}

	/**
	 * The column (from 1) of the current row, null for SQL NULL.
	 */
	public String getString(int column) throws SQLException {
		return results.getString(column);
	}

	/**
	 * Runs the added batch rows, or, when none were added, a statement without parameters (an
	 * empty batch runs nothing).
	 */
	public void execute() throws SQLException {
		if (batchRows > 0) {
			statement.executeBatch();
			batchRows = 0;
		} else if (statement.getParameterMetaData().getParameterCount() == 0) {
			statement.execute();
		}
	}

	public boolean hasStatement() {
		return statement != null;
	}

	public void closeStatement() throws SQLException {
		if (results != null) {
			results.close();
			results = null;
		}
		if (statement != null) {
			statement.close();
			statement = null;
		}
		batchRows = 0;
	}

	/**
	 * One row of parameter values, a Vector in placeholder order.
	 */
	public void addBatch(Object rowVals) throws SQLException {
		Vector row = (Vector)rowVals;
		for (int i = 0; i < row.size(); i++) {
			statement.setObject(i + 1, row.get(i));
		}
		statement.addBatch();
		batchRows++;
	}

	public void close() throws SQLException {
		closeStatement();
		connection.close();
	}
}
