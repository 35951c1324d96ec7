package DalbeNia;

import java.util.ArrayList;
import java.util.Vector;

/**
 * A parsed statement. A SELECT statement carries no WITH list here, so it is its own body and
 * getBody().getSelect() is its select.
 * parse makes one from SQL text: its kind (the first keyword), the tables it names with where
 * each stands in the text, and its normalized form: a SimpleSelect for a SELECT of one FROM list
 * with WHERE, GROUP BY, ORDER BY and LIMIT at most (any other SELECT has no select), else a
 * DmlStatement, as for statements of other kinds (DROP, ALTER, MERGE, CALL, ...).
 */
public class QueryStatement {
	private SelectStatement select;
	private String text;
	private StatementKind kind;
	private NormalizedQuery normalized;
	private DmlStatement dml;
	// {TableReference, start, end}: each table name and where it stands in the text
	Vector<Object[]> tables = new Vector<Object[]>();

	public QueryStatement(SelectStatement select) {
		this.select = select;
		this.normalized = select;
		this.kind = StatementKind.SELECT;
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

	public String getRawText() {
		return getText();
	}

	public QueryStatement getBody() {
		return this;
	}

	public SelectStatement getSelect() {
		return select;
	}

	/**
	 * The first keyword's kind; null for any other statement.
	 */
	public StatementKind getKind() {
		return kind;
	}

	public NormalizedQuery getNormalized() {
		return normalized;
	}

	public DmlStatement getInsert() {
		return kind == StatementKind.INSERT ? dml : null;
	}

	public DmlStatement getUpdate() {
		return kind == StatementKind.UPDATE ? dml : null;
	}

	public DmlStatement getDelete() {
		return kind == StatementKind.DELETE ? dml : null;
	}

	public DmlStatement getCreate() {
		return kind == StatementKind.CREATE ? dml : null;
	}

	// --- parse

	private static final String[] CLAUSES = {"FROM", "WHERE", "GROUP", "ORDER", "LIMIT"};
	private static final String[] NOT_SIMPLE = {"DISTINCT", "HAVING", "UNION", "INTERSECT", "EXCEPT", "WINDOW", "QUALIFY", "OFFSET"};

	private ArrayList<int[]> tokens;

	public static QueryStatement parse(String text) {
		QueryStatement statement = new QueryStatement(text, null);
		statement.kind = null;
		statement.normalized = null;
		statement.tokens = tokenize(text);
		statement.findTables();
		int end = statement.tokens.size();
		while (end > 0 && statement.token(end - 1).equals(";")) end--;
		String first = end == 0 ? "" : statement.token(0).toUpperCase();
		for (StatementKind kind : StatementKind.values()) {
			if (kind.name().equals(first)) statement.kind = kind;
		}
		if (first.equals("WITH")) statement.kind = StatementKind.SELECT;
		if (statement.kind == StatementKind.SELECT) {
			statement.select = statement.parseSelect(0, end);
			statement.normalized = statement.select != null ? statement.select : new DmlStatement(statement.textOf(0, end), statement.firstTable(0, end));
		} else if (statement.kind != null) {
			statement.dml = statement.parseDml(statement.kind, end);
			statement.normalized = statement.dml;
		} else {
			statement.normalized = new DmlStatement(statement.textOf(0, end), statement.firstTable(0, end));
		}
		return statement;
	}

	/**
	 * The token boundaries: words, numbers, `quoted` and "quoted" names, [bracketed] names,
	 * 'strings', and single characters. Comments are skipped.
	 */
	private static ArrayList<int[]> tokenize(String sql) {
		ArrayList<int[]> tokens = new ArrayList<int[]>();
		int i = 0, n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			if (sql.startsWith("--", i)) {
				while (i < n && sql.charAt(i) != '\n') i++;
				continue;
			}
			if (sql.startsWith("/*", i)) {
				i = sql.indexOf("*/", i + 2);
				i = i < 0 ? n : i + 2;
				continue;
			}
			if (c == '\'' || c == '"' || c == '`') {
				i++;
				while (i < n && sql.charAt(i) != c) i += sql.charAt(i) == '\\' ? 2 : 1;
				i = Math.min(i + 1, n);
			} else if (c == '[') {
				i = sql.indexOf(']', i);
				i = i < 0 ? n : i + 1;
			} else if (Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#' || c == '$') {
				while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || "_@#$".indexOf(sql.charAt(i)) >= 0)) i++;
			} else {
				i++;
			}
			tokens.add(new int[] {start, i});
		}
		return tokens;
	}

	private String token(int i) {
		return i < tokens.size() ? text.substring(tokens.get(i)[0], tokens.get(i)[1]) : "";
	}

	private boolean is(int i, String keyword) {
		return token(i).equalsIgnoreCase(keyword);
	}

	private String textOf(int from, int to) {
		return from >= to ? "" : text.substring(tokens.get(from)[0], tokens.get(to - 1)[1]);
	}

	/**
	 * Whether a name starts at token i: a word or a quoted name.
	 */
	private boolean isName(int i) {
		String t = token(i);
		return t.length() > 0 && (Character.isLetter(t.charAt(0)) || "_`[#".indexOf(t.charAt(0)) >= 0);
	}

	/**
	 * The token after the dotted name that starts at i.
	 */
	private int nameEnd(int i) {
		i++;
		while (token(i).equals(".") && isName(i + 1)) i += 2;
		return i;
	}

	/**
	 * Records the tables the text names: the name after FROM, JOIN, INTO, TABLE or VIEW (a
	 * routine's after PROCEDURE or FUNCTION), after UPDATE, INSERT or DELETE without INTO or
	 * FROM, and after a comma in a FROM list, unless it
	 * is a function, a WITH query's name, or the FROM of a function such as EXTRACT(x FROM d).
	 */
	private void findTables() {
		ArrayList<String> withNames = new ArrayList<String>();
		Vector<Boolean> queryLevels = new Vector<Boolean>();
		boolean inFrom = false;
		for (int i = 0; i < tokens.size(); i++) {
			String t = token(i);
			boolean queryLevel = queryLevels.isEmpty() || queryLevels.lastElement();
			if (t.equals("(")) {
				queryLevels.add(is(i + 1, "SELECT") || is(i + 1, "WITH"));
				inFrom = false;
				continue;
			}
			if (t.equals(")")) {
				if (!queryLevels.isEmpty()) queryLevels.remove(queryLevels.size() - 1);
				continue;
			}
			if (isName(i) && is(i + 1, "AS") && token(i + 2).equals("(") && (i == 1 || token(i - 1).equals(","))) {
				withNames.add(t.toLowerCase());
			}
			boolean before = is(i, "FROM") || is(i, "JOIN") || is(i, "INTO") || is(i, "TABLE") || is(i, "VIEW") || is(i, "PROCEDURE") || is(i, "FUNCTION")
				|| (i == 0 && (is(i, "UPDATE") || is(i, "INSERT") && !is(i + 1, "INTO") || is(i, "DELETE") && !is(i + 1, "FROM")))
				|| (inFrom && t.equals(","));
			if (!queryLevel || !before) {
				if (queryLevel && (is(i, "WHERE") || is(i, "GROUP") || is(i, "ORDER") || is(i, "LIMIT") || is(i, "ON") || is(i, "SET"))) inFrom = false;
				continue;
			}
			inFrom = is(i, "FROM") || is(i, "JOIN") || inFrom;
			int start = i + 1;
			while (is(start, "IF") || is(start, "NOT") || is(start, "EXISTS")) start++;
			if (!isName(start)) continue;
			int end = nameEnd(start);
			if (token(end).equals("(") && inFrom || withNames.contains(textOf(start, end).toLowerCase())) continue;
			int alias = is(end, "AS") ? end + 1 : end;
			boolean hasAlias = isName(alias) && !isKeyword(alias);
			tables.add(new Object[] {new TableReference(textOf(start, end), hasAlias ? token(alias) : null), start, end});
			i = end - 1;
		}
	}

	private boolean isKeyword(int i) {
		String t = token(i).toUpperCase();
		for (String keyword : new String[] {"WHERE", "GROUP", "ORDER", "LIMIT", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "ON", "USING",
				"SET", "VALUES", "SELECT", "AS", "WITH", "UNION", "INTERSECT", "EXCEPT", "HAVING", "WINDOW", "QUALIFY", "OPTIONS", "PARTITION", "CLUSTER"}) {
			if (t.equals(keyword)) return true;
		}
		return false;
	}

	/**
	 * The first recorded table that starts between the tokens from and to.
	 */
	private TableReference firstTable(int from, int to) {
		for (Object[] table : tables) {
			if ((Integer) table[1] >= from && (Integer) table[1] < to) return (TableReference) table[0];
		}
		return null;
	}

	/**
	 * The index of the first token between from and to, outside parentheses, that is one of the
	 * keywords; to when there is none.
	 */
	private int findTopLevel(int from, int to, String... keywords) {
		int depth = 0;
		for (int i = from; i < to; i++) {
			String t = token(i);
			if (t.equals("(")) depth++;
			else if (t.equals(")")) depth--;
			else if (depth == 0) {
				for (String keyword : keywords) {
					if (t.equalsIgnoreCase(keyword)) return i;
				}
			}
		}
		return to;
	}

	/**
	 * The parts between from and to split at the commas outside parentheses, each {start, end}.
	 */
	private ArrayList<int[]> splitList(int from, int to) {
		ArrayList<int[]> items = new ArrayList<int[]>();
		int start = from;
		while (start < to) {
			int comma = findTopLevel(start, to, ",");
			items.add(new int[] {start, comma});
			start = comma + 1;
		}
		return items;
	}

	private SelectStatement parseSelect(int from, int to) {
		if (!is(from, "SELECT") || findTopLevel(from, to, NOT_SIMPLE) < to) return null;
		int[] bounds = new int[CLAUSES.length + 1];
		int at = from + 1;
		for (int c = 0; c < CLAUSES.length; c++) {
			bounds[c] = findTopLevel(at, to, CLAUSES[c]);
			if (bounds[c] < to) at = bounds[c];
		}
		bounds[CLAUSES.length] = to;
		// a clause runs to the next one that follows it
		int[] ends = new int[CLAUSES.length];
		for (int c = 0; c < CLAUSES.length; c++) {
			ends[c] = to;
			for (int d = c + 1; d < CLAUSES.length; d++) {
				if (bounds[d] < to) {
					ends[c] = bounds[d];
					break;
				}
			}
		}
		int columnsEnd = bounds[0];
		for (int c = 1; c < CLAUSES.length && columnsEnd == to; c++) columnsEnd = bounds[c];

		SimpleSelect select = new SimpleSelect();
		NodeList columns = new NodeList();
		for (int[] item : splitList(from + 1, columnsEnd)) {
			columns.add(column(item[0], item[1]));
		}
		select.setColumns(columns);
		if (bounds[0] < to) {
			TableReference source = parseFrom(bounds[0] + 1, ends[0]);
			if (source == null) return null;
			select.setSource(source);
		}
		if (bounds[1] < to) select.setWhere(new SqlText(textOf(bounds[1] + 1, ends[1])));
		if (bounds[2] < to && is(bounds[2] + 1, "BY")) select.setGroupBy(textList(bounds[2] + 2, ends[2]), false);
		if (bounds[3] < to && is(bounds[3] + 1, "BY")) select.setOrderBy(textList(bounds[3] + 2, ends[3]));
		if (bounds[4] < to) select.setLimit(textOf(bounds[4] + 1, ends[4]));
		return select;
	}

	private NodeList textList(int from, int to) {
		NodeList list = new NodeList();
		for (int[] item : splitList(from, to)) {
			list.add(textOf(item[0], item[1]));
		}
		return list;
	}

	/**
	 * A column reference for [q.]name, an aggregate column for f(...) OVER (...), else the
	 * expression with its alias: "expr AS a", or "expr a" after a name, a ) or } or a single token.
	 */
	private ColumnExpression column(int from, int to) {
		int end = nameEnd(from);
		if (isName(from) && end == to && end - from <= 3 && !token(from).startsWith("[")) {
			return new ColumnReference(end - from == 3 ? token(from) : null, token(end - 1));
		}
		String alias = null;
		if (to - from >= 2 && isName(to - 1) && (is(to - 2, "AS") || to - from == 2 || token(to - 2).matches("[)}]") || isName(from) && end == to - 1)) {
			alias = token(to - 1);
			to = is(to - 2, "AS") ? to - 2 : to - 1;
		}
		int over = findTopLevel(from, to, "OVER");
		Expression expression = expression(from, over);
		if (over < to && expression instanceof FunctionCall && token(over + 1).equals("(") && token(to - 1).equals(")")) {
			AggregateColumn column = new AggregateColumn(((FunctionCall) expression).getName(), alias, ((FunctionCall) expression).getArguments());
			column.setOver(over(over + 2, to - 1));
			return column;
		}
		return new ExpressionColumn(over < to ? new SqlText(textOf(from, to)) : expression, alias);
	}

	/**
	 * A function call [q.]name(args), also inside {fn ...}; a column [q.]name; else the text.
	 */
	private Expression expression(int from, int to) {
		if (token(from).equals("{") && is(from + 1, "fn") && token(to - 1).equals("}")) return expression(from + 2, to - 1);
		int end = nameEnd(from), close = end, depth = 0;
		while (close < to && (depth += token(close).equals("(") ? 1 : token(close).equals(")") ? -1 : 0) > 0) close++;
		if (isName(from) && token(end).equals("(") && close == to - 1) {
			NodeList arguments = new NodeList();
			for (int[] item : splitList(end + 1, close)) arguments.add(expression(item[0], item[1]));
			return new FunctionCall(token(end - 1), end - from > 1 ? textOf(from, end - 2) : null, arguments);
		}
		if (isName(from) && end == to && end - from <= 3) return new ColumnReference(end - from == 3 ? token(from) : null, token(end - 1));
		return new SqlText(textOf(from, to));
	}

	/**
	 * The window inside OVER (...): its PARTITION BY expressions and ORDER BY items.
	 */
	private OverClause over(int from, int to) {
		int order = findTopLevel(from, to, "ORDER");
		NodeList partitions = new NodeList();
		if (is(from, "PARTITION") && is(from + 1, "BY")) {
			for (int[] item : splitList(from + 2, order)) partitions.add(expression(item[0], item[1]));
		}
		return new OverClause(partitions, order < to ? textList(order + 2, to) : null, null);
	}

	/**
	 * The FROM list: the first table, with the tables joined to it (a comma is a CROSS JOIN).
	 * Null for anything else, such as a subquery or UNNEST.
	 */
	private TableReference parseFrom(int from, int to) {
		TableReference first = null, last = null;
		JoinType type = JoinType.CROSS;
		int i = from;
		while (i < to) {
			if (!isName(i) || isKeyword(i)) return null;
			TableReference table = firstTable(i, i + 1);
			int end = nameEnd(i);
			if (table == null || token(end).equals("(")) return null;
			i = is(end, "AS") ? end + 2 : isName(end) && !isKeyword(end) ? end + 1 : end;
			if (first == null) {
				first = table;
			} else {
				Condition on = null;
				if (is(i, "ON")) {
					int next = findTopLevel(i + 1, to, ",", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS");
					on = new SqlText(textOf(i + 1, next));
					i = next;
				}
				last.setJoin(new Join(type, table, on));
			}
			last = table;
			if (i >= to) break;
			if (token(i).equals(",")) {
				type = JoinType.CROSS;
				i++;
				continue;
			}
			type = JoinType.INNER;
			for (JoinType t : JoinType.values()) {
				if (is(i, t.name())) type = t;
			}
			if (type != JoinType.INNER || is(i, "INNER")) i++;
			if (is(i, "OUTER")) i++;
			if (!is(i, "JOIN")) return null;
			i++;
		}
		return first;
	}

	private DmlStatement parseDml(StatementKind kind, int end) {
		DmlStatement statement;
		if (kind == StatementKind.CREATE) {
			int as = findTopLevel(0, end, "AS");
			TableReference target = firstTable(0, as);
			if (target == null) {
				// a schema, or another object that is no table: the name before its options, as written
				int stop = 1;
				while (stop < as && !token(stop).equals("(") && !is(stop, "OPTIONS") && !is(stop, "DEFAULT")) stop++;
				int start = stop - 1;
				while (start > 2 && token(start - 1).equals(".")) start -= 2;
				target = new TableReference(textOf(start, stop), null);
			}
			statement = new DmlStatement(textOf(0, end), target);
			if (as < end) {
				int from = token(as + 1).equals("(") && token(end - 1).equals(")") ? as + 2 : as + 1;
				int to = from == as + 2 ? end - 1 : end;
				SelectStatement inner = parseSelect(from, to);
				statement.statement = inner != null ? inner : new DmlStatement(textOf(from, to), firstTable(from, to));
			}
			return statement;
		}
		statement = new DmlStatement(textOf(0, end), firstTable(0, end));
		if (kind == StatementKind.INSERT) {
			int source = findTopLevel(1, end, "VALUES", "SELECT", "WITH");
			int open = 1;
			while (open < source && !token(open).equals("(")) open++;
			if (open < source && token(source - 1).equals(")")) {
				// the column list
				ArrayList<String> names = new ArrayList<String>();
				for (int[] item : splitList(open + 1, source - 1)) names.add(textOf(item[0], item[1]));
				statement.columns = names.toArray(new String[0]);
			}
			if (source < end) {
				statement.source = new DmlStatement(textOf(source, end), firstTable(source, end));
				statement.valuesStart = is(source, "VALUES") ? source + 1 : -1;
				statement.valuesEnd = end;
			}
		} else {
			// a WHERE with ? marks is run once for each parameter row
			int where = findTopLevel(1, end, "WHERE"), mark = where + 1;
			while (mark < end && !token(mark).equals("?")) mark++;
			if (mark < end) statement.where = new DmlStatement(textOf(where + 1, end), firstTable(where + 1, end));
		}
		return statement;
	}

	int tokenStart(int i) {
		return i < tokens.size() ? tokens.get(i)[0] : text.length();
	}

	int tokenEnd(int i) {
		return tokens.get(i)[1];
	}

	/**
	 * The VALUES tuples of an INSERT, each {start, end} of its tokens inside the parentheses.
	 */
	ArrayList<int[]> valueTuples(DmlStatement insert) {
		ArrayList<int[]> tuples = new ArrayList<int[]>();
		for (int[] item : splitList(insert.valuesStart, insert.valuesEnd)) {
			if (token(item[0]).equals("(") && token(item[1] - 1).equals(")")) tuples.add(new int[] {item[0] + 1, item[1] - 1});
		}
		return tuples;
	}

	String tokenText(int i) {
		return token(i);
	}
}
