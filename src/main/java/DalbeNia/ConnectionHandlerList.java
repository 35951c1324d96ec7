package DalbeNia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The connection handlers a command translates its statements with.
 * The translation renders a statement as BigQuery SQL: each table name it holds is qualified with
 * the default project (DataProjectId) and dataset (DatasetId) and quoted, as `p.d.t` in Standard
 * SQL and [p:d.t] in Legacy SQL; the rest of the text stays as given. The values of its ? marks
 * are bound as positional parameters, typed by the column each one is compared with or inserted
 * into; an INSERT of one VALUES row of ? marks takes a row for each parameter row. A passthrough
 * statement, or one that was not normalized, stays as given.
 */
public class ConnectionHandlerList {
	protected Vector<ConnectionHandler> handlers = new Vector<ConnectionHandler>();
	protected String dataProjectId;
	protected Hashtable columnTypes = new Hashtable();
	protected boolean insertPartitionFilter;
	protected QueryParameters parameters;
	protected boolean storageRead;
	protected boolean inlineValues;
	private boolean expand;

	private static final Pattern COMPARED = Pattern.compile("(?is).*?([\\w`]+)`?\\s*(=|<>|!=|<=|>=|<|>|\\bLIKE|\\bIN\\s*\\(\\s*(\\?\\s*,\\s*)*)\\s*$");

	public void add(ConnectionHandler handler) {
		handlers.add(handler);
	}

	public void setDataProjectId(String dataProjectId) {
		this.dataProjectId = dataProjectId;
	}

	/**
	 * The statement's columns: lower-cased name to ColumnType.
	 */
	public void setColumnTypes(Hashtable columnTypes) {
		this.columnTypes = columnTypes == null ? new Hashtable() : columnTypes;
	}

	public void setInsertPartitionFilter(boolean insertPartitionFilter) {
		this.insertPartitionFilter = insertPartitionFilter;
	}

	public void setParameters(QueryParameters parameters) {
		this.parameters = parameters;
	}

	public void setStorageRead(boolean storageRead) {
		this.storageRead = storageRead;
	}

	public String translate(BigQueryConnection connection, ConnectionProperties context, QueryStatement query) throws CoreException {
		return translate(connection, query, context, 0, false);
	}

	public String translate(BigQueryConnection connection, QueryStatement query, ConnectionProperties context, int behavior, boolean unnestData) throws CoreException {
		inlineValues = false;
		if (parameters != null) parameters.clearBound();
		if (query.getNormalized() == null || PlatformUtil.toBoolean(setting(connection, context, "QueryPassthrough"), false)) {
			return query.getRawText();
		}
		boolean legacy = PlatformUtil.toBoolean(setting(connection, context, "UseLegacySQL"), true) && query.getKind() == StatementKind.SELECT;
		String datasetId = PlatformUtil.valueOrDefault(setting(connection, context, "DatasetId"), connection.getDatasetId());
		String text = query.getRawText();
		DmlStatement insert = query.getInsert();
		ArrayList<int[]> tuples = insert != null && insert.valuesStart >= 0 ? query.valueTuples(insert) : new ArrayList<int[]>();
		inlineValues = !tuples.isEmpty();
		expand = tuples.size() == 1 && parameters != null && parameters.getRowCount() > 1 && isMarks(query, tuples.get(0));

		StringBuilder sql = new StringBuilder();
		int at = 0;
		for (Object[] entry : query.tables) {
			TableReference ref = (TableReference) entry[0];
			int start = query.tokenStart((Integer) entry[1]);
			at = appendMarks(sql, text, at, start, query, insert, tuples);
			sql.append(qualify(ref, datasetId, legacy));
			at = query.tokenEnd((Integer) entry[2] - 1);
		}
		if (expand) {
			int[] tuple = tuples.get(0);
			at = appendMarks(sql, text, at, query.tokenStart(tuple[0] - 1), query, insert, tuples);
			String row = text.substring(query.tokenStart(tuple[0] - 1), query.tokenEnd(tuple[1]));
			for (int r = 0; r < parameters.getRowCount(); r++) {
				sql.append(r == 0 ? "" : ", ").append(row);
				bindTuple(r, insert, tuple, query);
			}
			at = query.tokenEnd(tuple[1]);
			sql.append(text.substring(at));
		} else {
			appendMarks(sql, text, at, text.length(), query, insert, tuples);
		}
		return sql.toString();
	}

	/**
	 * Appends the text from from to to, binding the value of each ? mark in it from the current
	 * parameter row.
	 */
	private int appendMarks(StringBuilder sql, String text, int from, int to, QueryStatement query, DmlStatement insert, ArrayList<int[]> tuples) throws CoreException {
		String part = text.substring(from, to);
		if (parameters != null && parameters.getRowCount() > 0 && !expand) {
			for (int i = 0; i < part.length(); i++) {
				if (part.charAt(i) == '?' && !quoted(text, from + i)) {
					String before = sql.toString() + part.substring(0, i);
					String column = tupleColumn(query, insert, tuples, from + i);
					if (column == null) {
						Matcher m = COMPARED.matcher(before);
						column = m.matches() ? m.group(1).replace("`", "") : null;
					}
					parameters.bind(parameterType(column), parameters.getString(parameters.bound.size()));
				}
			}
		}
		sql.append(part);
		return to;
	}

	private void bindTuple(int row, DmlStatement insert, int[] tuple, QueryStatement query) throws CoreException {
		int k = 0;
		for (int i = tuple[0]; i < tuple[1]; i++) {
			if (query.tokenText(i).equals("?")) {
				parameters.bind(parameterType(insertColumn(insert, k)), parameters.getValue(row, k));
				k++;
			}
		}
	}

	/**
	 * The column a ? mark of a VALUES row goes into; null for a mark outside the rows.
	 */
	private String tupleColumn(QueryStatement query, DmlStatement insert, ArrayList<int[]> tuples, int position) {
		for (int[] tuple : tuples) {
			if (position < query.tokenStart(tuple[0]) || position >= query.tokenEnd(tuple[1] - 1)) continue;
			int k = 0;
			for (int i = tuple[0]; i < tuple[1]; i++) {
				if (query.tokenStart(i) == position) return insertColumn(insert, k);
				if (query.tokenText(i).equals(",")) k++;
			}
		}
		return null;
	}

	/**
	 * The k-th column of the INSERT: from its column list, else the table's k-th column.
	 */
	private String insertColumn(DmlStatement insert, int k) {
		if (insert.columns != null) return k < insert.columns.length ? insert.columns[k].replace("`", "") : null;
		Enumeration e = columnTypes.elements();
		while (e.hasMoreElements()) {
			ColumnType column = (ColumnType) e.nextElement();
			if (column.position == k) return column.name;
		}
		return null;
	}

	private String parameterType(String column) {
		ColumnType type = column == null ? null : (ColumnType) columnTypes.get(column.toLowerCase());
		return type == null || type.type == null ? "STRING" : BigQueryResultHandler.toSqlTypeName(type.type.toUpperCase(), null);
	}

	private static boolean isMarks(QueryStatement query, int[] tuple) {
		for (int i = tuple[0]; i < tuple[1]; i++) {
			String t = query.tokenText(i);
			if (!t.equals("?") && !t.equals(",")) return false;
		}
		return true;
	}

	/**
	 * Whether the character at position stands inside a quoted string or name.
	 */
	private static boolean quoted(String text, int position) {
		char quote = 0;
		for (int i = 0; i < position; i++) {
			char c = text.charAt(i);
			if (quote != 0 && c == '\\') i++;
			else if (quote != 0 && c == quote) quote = 0;
			else if (quote == 0 && (c == '\'' || c == '"' || c == '`')) quote = c;
		}
		return quote != 0;
	}

	private String qualify(TableReference ref, String datasetId, boolean legacy) {
		if (TableNameUtil.isTemporaryName(ref.getFullName())) {
			return ref.getFullName();
		}
		String project = PlatformUtil.valueOrDefault(ref.getProjectId(), dataProjectId);
		String dataset = PlatformUtil.valueOrDefault(ref.getDatasetId(), datasetId);
		if (PlatformUtil.isEmpty(dataset)) {
			return legacy ? "[" + ref.getTableId() + "]" : "`" + ref.getTableId() + "`";
		}
		if (legacy) {
			return "[" + (PlatformUtil.isEmpty(project) ? "" : project + ":") + dataset + "." + ref.getTableId() + "]";
		}
		return "`" + (PlatformUtil.isEmpty(project) ? "" : project + ".") + dataset + "." + ref.getTableId() + "`";
	}

	/**
	 * A value of the request, else of the connection.
	 */
	private static String setting(BigQueryConnection connection, ConnectionProperties context, String name) {
		String value = context == null ? null : context.getValue(name);
		return PlatformUtil.isEmpty(value) ? connection.getProperty(name) : value;
	}

	/**
	 * Whether the last statement translated is an INSERT with a VALUES list.
	 */
	public boolean hasInlineValues() {
		return inlineValues;
	}

	/**
	 * The translation keeps the statement's own column names, so it maps no alias; null.
	 */
	public ArrayList<String> getMappedAliases() {
		return null;
	}

	/**
	 * The translation changes no column's type; null.
	 */
	public Hashtable getTypeOverrides() {
		return null;
	}

	/**
	 * The translation marks no key column; null.
	 */
	public Hashtable getKeyColumns() {
		return null;
	}

	/**
	 * With the Storage API on, a SELECT * of one table, without a filter, grouping, order or
	 * limit, is read from the table itself.
	 */
	public boolean canUseStorage(QueryStatement query, boolean useStorageAPI) {
		if (!useStorageAPI || !(query.getSelect() instanceof SimpleSelect)) return false;
		SimpleSelect select = (SimpleSelect) query.getSelect();
		TableReference source = select.getTableRef();
		return source != null && source.getJoin() == null && select.getWhere() == null && select.getGroupBy().size() == 0
			&& select.getOrderBy().size() == 0 && select.getLimit() == null && select.getColumns().size() == 1
			&& "*".equals(String.valueOf(select.getColumns().get(0)));
	}

	/**
	 * The result's column names in SELECT order, comma-separated; null when a column has no name
	 * of its own (*, an expression without alias), so the names come with the result.
	 */
	public String buildColumnKeyIndex(String query) {
		SelectStatement select = QueryStatement.parse(query).getSelect();
		if (select == null) return null;
		StringBuilder keys = new StringBuilder();
		for (Object column : select.getColumns()) {
			String alias = ((ColumnExpression) column).getAlias();
			if (alias == null) return null;
			keys.append(keys.length() == 0 ? "" : ",").append(alias.replace("`", ""));
		}
		return keys.toString();
	}

	/**
	 * The table the statement reads or writes; one without a name when it names none.
	 */
	public TableReference getTableName(QueryStatement query) {
		NormalizedQuery normalized = query.getNormalized();
		TableReference table = normalized == null ? null : normalized.getTableRef();
		return table != null ? table : new TableReference(null, null);
	}
}
