/*
 * Checks SQL scalar and formatter functions through their two entry points: evaluate, which takes
 * and returns text and throws CoreException, and invoke, which takes a FunctionContext and plain
 * objects. Each error helper calls a function that is expected to fail and returns its message, so
 * every assertion pins the exact text. That includes the prefix, which is the function's name or,
 * for some argument checks, "Function". The help-text test pins the start of each description.
 */
package DalbeNia;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;

import org.junit.Test;

public class SqlFunctionsTest {
	/**
	 * A context without a query session; jsonMinOverAPath shows a failing JSON call still
	 * returning null under it.
	 */
	private static final FunctionContext NO_SESSION = new FunctionContext(null);

	/**
	 * Returns the CoreException message of a text-form call; a call that succeeds fails the test
	 * with an AssertionError instead of returning a result.
	 */
	private static String error(AbstractFunction f, String... args) {
		try {
			f.evaluate(args);
		} catch (CoreException e) {
			return e.getMessage();
		}
		throw new AssertionError("no error");
	}

	/**
	 * The object-form counterpart catches any Exception thrown by invoke, not only CoreException.
	 */
	private static String error(FunctionBase f, Object... args) {
		try {
			f.invoke(NO_SESSION, args);
		} catch (Exception e) {
			return e.getMessage();
		}
		throw new AssertionError("no error");
	}

	@Test
	public void hexOfNumbersTextAndNull() throws Exception {
		HexFunction hex = new HexFunction();
		assertEquals("4142", hex.invoke(NO_SESSION, new Object[] { "AB" }));
		// Hex of -1 is sixteen F digits, so an int argument is taken as a 64-bit two's-complement
		// value; 2.9 gives "2", so the fraction is dropped before converting.
		assertEquals("FF", hex.invoke(NO_SESSION, new Object[] { 255L }));
		assertEquals("FFFFFFFFFFFFFFFF", hex.invoke(NO_SESSION, new Object[] { -1 }));
		assertEquals("2", hex.invoke(NO_SESSION, new Object[] { 2.9 }));
		// Null becomes the text "NULL", not a Java null.
		assertEquals("NULL", hex.invoke(NO_SESSION, new Object[] { null }));
		// A boolean is rejected with the generic "Function:" prefix, while a wrong argument count
		// carries the HEX name.
		assertEquals("Function:The parameter is not a valid value.", error(hex, true));
		assertEquals("HEX:The number of parameters is not valid.", error(hex, "a", "b"));
	}

	@Test
	public void expAndFloorOfNumericText() throws Exception {
		assertEquals("1.0", new ExpFunction().evaluate(new String[] { "0" }));
		// Read at full precision, not through a float (which gave 1.1051709197224806).
		assertEquals("1.1051709180756477", new ExpFunction().evaluate(new String[] { "0.1" }));
		assertEquals("EXP:You must set one parameter.", error(new ExpFunction()));
		assertEquals("EXP:The value x is not a valid number.", error(new ExpFunction(), "x"));
		assertEquals("2", new FloorFunction().evaluate(new String[] { "2.7" }));
		// A leading space is accepted, and floor rounds toward negative infinity: -2.5 gives -3,
		// not -2.
		assertEquals("-3", new FloorFunction().evaluate(new String[] { " -2.5" }));
		assertEquals("FLOOR:You must set one parameter.", error(new FloorFunction(), "1", "2"));
		// A comma as decimal separator is not a number, so parsing does not follow a locale that
		// writes one.
		assertEquals("FLOOR:The value 1,5 is not a valid number.", error(new FloorFunction(), "1,5"));
	}

	@Test
	public void dayInBothForms() throws Exception {
		assertEquals("15", new DayFunction().evaluate(new String[] { "2024-03-15" }));
		assertEquals("DAY:You must set one parameter.", error(new DayFunction()));
		// The scalar form takes date-time text and returns an Integer, where the text form returns
		// "15"; null passes through as null.
		assertEquals(15, new DayScalarFunction().invoke(NO_SESSION, new Object[] { "2024-03-15 10:30:00" }));
		assertNull(new DayScalarFunction().invoke(NO_SESSION, new Object[] { null }));
	}

	@Test
	public void minOfPlainValues() throws Exception {
		MinFunction min = new MinFunction();
		assertEquals(1.5, min.invoke(NO_SESSION, new Object[] { "3", "1.5" }));
		// The empty string is skipped rather than failing, and the result is a Double even when it
		// comes from the Integer 2.
		assertEquals(2.0, min.invoke(NO_SESSION, new Object[] { "", 2 }));
		assertNull(min.invoke(NO_SESSION, new Object[] { null }));
		// Unlike the empty string, non-numeric text fails the whole call.
		assertEquals("Function:The value x is not a numeric.", error(min, "x", "1"));
	}

	@Test
	public void jsonMinOverAPath() throws Exception {
		MinFunction min = new MinFunction();
		JsonNavigator doc = new JsonNavigator("{\"items\":[{\"p\":3},{\"p\":1.5},{\"p\":\"n/a\"},{\"q\":0}],\"m\":[[4,2],[7]]}");
		// [x] walks every element of an array: the p values 3 and 1.5 count, the text "n/a" and
		// the item with only q are passed over, so the minimum is 1.5.
		assertEquals(1.5, min.invoke(NO_SESSION, new Object[] { doc, "$.items[x].p" }));
		// Two [x] steps flatten the nested arrays [4,2] and [7] into 4, 2 and 7, giving 2.0.
		assertEquals(2.0, min.invoke(NO_SESSION, new Object[] { doc, "m[x][x]" }));
		assertEquals(3.0, min.invoke(NO_SESSION, new Object[] { doc, "items[0].p" }));
		// A path that holds no number gives 0.0, as the code says.
		assertEquals(0.0, min.invoke(NO_SESSION, new Object[] { doc, "items[2].p" }));
		assertEquals(0.0, min.invoke(NO_SESSION, new Object[] { doc, "none" }));

		// A navigator error, and a navigator alone (no path), are logged and give null.
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		QueryContext session = new QueryContext();
		// A QueryLogger at level 3 writes into log, so the two failures below can be read back
		// line by line.
		session.setLogger(new QueryLogger(new PrintStream(log, true), 3));
		FunctionContext context = new FunctionContext(session);
		assertNull(min.invoke(context, new Object[] { doc, "none[x].p" }));
		// With only the navigator, reading the missing path argument fails with an
		// index-out-of-bounds message, logged like the navigator error; only the start of that
		// message is pinned.
		assertNull(min.invoke(context, new Object[] { doc }));
		String[] lines = log.toString().split("\\R");
		assertEquals(2, lines.length);
		assertEquals("[2|Q-Id]\t[FUNC|Errmsg] JSON_MIN: JsonNavigator:The path none does not exist.", lines[0]);
		assertTrue(lines[1], lines[1].startsWith("[2|Q-Id]\t[FUNC|Errmsg] JSON_MIN: Index 1 out of bounds"));
		// Without a session the same navigator failure still gives null.
		assertNull(min.invoke(NO_SESSION, new Object[] { doc, "none[x]" }));
	}

	@Test
	public void formattersThroughTheOneEntry() throws Exception {
		assertEquals("true", new IsAlphaFunction().evaluate(new String[] { "abc" }));
		// Empty text does not count as alphabetic.
		assertEquals("false", new IsAlphaFunction().evaluate(new String[] { "" }));
		// With the two optional arguments, the result is the second or the third argument instead
		// of true or false.
		assertEquals("N", new IsAlphaFunction().evaluate(new String[] { "ab1", "Y", "N" }));
		assertEquals("Y", new IsAlphaFunction().evaluate(new String[] { "ab", "Y", "N" }));

		assertEquals("true", new StartsWithFunction().evaluate(new String[] { "hello", "he" }));
		// The four-argument form returns the fourth argument because "hello" does not start with
		// "lo".
		assertEquals("no", new StartsWithFunction().evaluate(new String[] { "hello", "lo", "yes", "no" }));
		assertEquals("startswith:You must set one parameter.", error(new StartsWithFunction(), "hello"));

		assertEquals("1", new ContainsFunction().evaluate(new String[] { "hello world", "lo w" }));
		// Matching is case-sensitive: "LO W" is not found.
		assertEquals("0", new ContainsFunction().evaluate(new String[] { "hello world", "LO W" }));
		assertEquals("contains:Two parameters are required.", error(new ContainsFunction(), "hello"));

		assertEquals("abc", new TruncateFormatter().evaluate(new String[] { "abcdef", "3" }));
		// A count that is not a number truncates to one character, and a negative count leaves the
		// text whole.
		assertEquals("a", new TruncateFormatter().evaluate(new String[] { "abcdef", "x" }));
		assertEquals("abcdef", new TruncateFormatter().evaluate(new String[] { "abcdef", "-1" }));
		assertEquals("truncate:You must set one parameter.", error(new TruncateFormatter(), "abcdef"));

		// Relative paths resolve against user.dir and are normalized, so the "." segment
		// disappears.
		assertEquals(Paths.get(System.getProperty("user.dir"), "data", "f.txt").toString(),
			new AbsolutePathFunction().evaluate(new String[] { "data/./f.txt" }));
		// Empty input stays empty rather than becoming the working directory.
		assertEquals("", new AbsolutePathFunction().evaluate(new String[] { "" }));
	}

	@Test
	public void helpTextUnderEachName() {
		// Descriptions are help markup; only the title at the start of each is pinned.
		assertTrue(new ExpFunction().getDescription().startsWith("<rsb:info title='EXP ( float_expression )'"));
		assertTrue(new FloorFunction().getDescription().startsWith("<rsb:info title='FLOOR ( numeric_expression )'"));
		assertTrue(new DayFunction().getDescription().startsWith("<rsb:info title='DAY(date)'"));
		assertTrue(new IsAlphaFunction().getDescription().startsWith("<rsb:info title='[rss:attr | isalpha([ifalpha][, ifnotalpha])]'"));
		assertTrue(new StartsWithFunction().getDescription().startsWith("<rsb:info title='[rss:attr | startswith("));
		assertTrue(new ContainsFunction().getDescription().startsWith("<rsb:info title='CONTAINS("));
		assertTrue(new TruncateFormatter().getDescription().startsWith("<rsb:info title='[rss:attr | truncate(integer_count)]'"));
		assertTrue(new AbsolutePathFunction().getDescription().startsWith("<rsb:info title='[rss:attr | absolutepath()]'"));
	}
}
