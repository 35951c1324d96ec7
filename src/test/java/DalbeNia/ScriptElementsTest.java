/*
 * Tests script elements built from ElementNode trees: RsbSetAction, SetmElement, LastElement,
 * CallElement and EnumElement. They run against an ElementVisitor that holds named items and a
 * current item. TraceVisitor records each enter, exit, error and namespace hook, so tests can
 * check the order in which elements call them. Helpers build a node from name, value attribute
 * pairs, run one set element, or capture the message of a failing one. Later tests check the Java
 * source text that render and write emit, and the profile items reached through the _profile
 * prefix.
 */
package DalbeNia;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Vector;

import org.junit.Test;

public class ScriptElementsTest {
	/** Records the hooks and the namespaces added to the current item. */
	static class TraceVisitor extends ElementVisitor {
		/**
		 * Collects one entry per hook, each ending in ';', so a whole run compares as one string.
		 */
		StringBuilder trace = new StringBuilder();
		/**
		 * Returned as the current item, so attributes without an item name land here and namespace
		 * declarations are written to the trace.
		 */
		FieldHandle current = new FieldHandle() {
			@Override
			public void addNamespace(String prefix, String uri) {
				trace.append("ns ").append(prefix).append('=').append(uri).append(';');
			}
		};

		@Override
		public FieldHandle getCurrentItem() {
			return current;
		}

		@Override
		public void enter(Element e) {
			// For these nodes both the keyword and the name show the full tag, such as rsb:set.
			trace.append("enter ").append(e.getKeyword()).append(';');
		}

		@Override
		public void exit(Element e) {
			trace.append("exit ").append(e.getName()).append(';');
		}

		@Override
		public void reportError(Element e, CoreException error) {
			trace.append("error ").append(e.tagName()).append(';');
		}
	}

	static ElementNode node(ElementNode parent, String name, String... attrs) {
		// The 7 is the position printed in the header comment that write and render emit.
		ElementNode n = new ElementNode(parent, name, 7);
		for (int i = 0; i < attrs.length; i += 2) n.attributes.add(new ElementAttribute(attrs[i], attrs[i + 1]));
		return n;
	}

	static void set(ElementVisitor v, String name, String... attrs) throws CoreException {
		ElementNode n = node(null, name, attrs);
		n.element = new RsbSetAction(n);
		n.element.visit(v);
	}

	/**
	 * Returns the CoreException message; finishing without an exception fails the test.
	 */
	static String setError(ElementVisitor v, String... attrs) {
		try {
			set(v, "set", attrs);
		} catch (CoreException e) {
			return e.getMessage();
		}
		fail("no error");
		return null;
	}

	@Test
	public void setWritesExpandsCopiesAndDeclaresNamespaces() throws Exception {
		TraceVisitor v = new TraceVisitor();
		set(v, "rsb:set", "attr", "rec.color", "value", "red");
		set(v, "api:set", "item", "rec", "attr", "label", "value", "Color is [rec.color]");
		assertEquals("red", v.getItem("rec").getAttribute("color"));
		assertEquals("Color is red", v.getItem("rec").getAttribute("label"));
		set(v, "arc:set", "attr", "size", "value", "[rec.label]![none.x][size]", "ns", "x=urn:x");
		assertEquals("Color is red!", v.getCurrentItem().getAttribute("size"));
		set(v, "set", "item", "dst", "copyfrom", "rec");
		assertEquals("Color is red", v.findItem("dst").getAttribute("LABEL"));
		assertEquals("enter rsb:set;exit rsb:set;enter api:set;exit api:set;enter arc:set;ns x=urn:x;exit arc:set;"
				+ "enter set;exit set;", v.trace.toString());

		v.trace.setLength(0);
		// A failing set still calls exit after reportError, as the trace shows.
		assertEquals("The item nosuch does not exist.", setError(v, "item", "dst", "copyfrom", "nosuch"));
		assertEquals("error set;exit set;", v.trace.substring(v.trace.indexOf("error")));
		// The item may be named either by item or by the part before the dot in attr, but not by
		// both.
		assertEquals("You can either specify an item name using the item parameter or as part of the attr not both. "
				+ "Item parameter specified is dst and attr parameter specified is a.b.",
				setError(v, "item", "dst", "attr", "a.b", "value", "1"));
		assertEquals("Unknown attribute \"bogus\".", setError(v, "attr", "a", "bogus", "1"));
		assertEquals("You cannot copy an item into an attribute.", setError(v, "attr", "a", "copyfrom", "rec"));
		assertEquals("The 'attr' or the 'item' parameter must be specified.", setError(v, "value", "1"));
		assertEquals("Missing ] in \"[rec\".", setError(v, "item", "[rec"));
	}

	@Test
	public void setmAssignsOneValuePerLine() throws Exception {
		ElementVisitor v = new ElementVisitor();
		ElementNode n = node(null, "rsb:setm", "item", "cfg");
		// Lines take the form name = value. Blank lines are skipped and double quotes are
		// stripped, while triple single quotes let a value span lines with its inner spacing kept.
		n.text = "\nhost = example.org\nport=\"8080\"\n\nnote = '''first\n  second'''\n";
		n.element = new SetmElement(n);
		n.element.evaluate(v);
		FieldHandle cfg = v.getItem("cfg");
		assertEquals("example.org", cfg.getAttribute("host"));
		assertEquals("8080", cfg.getAttribute("port"));
		assertEquals("first\n  second", cfg.getAttribute("note"));

		n = node(null, "setm");
		// With no item attribute, a dotted name sets an attribute of another item and a plain name
		// sets the current item. Brackets in a later line see the values set by earlier lines.
		n.text = "a.b = 1\nk = v[a.b]";
		new SetmElement(n).visit(v);
		assertEquals("1", v.getItem("a").getAttribute("b"));
		assertEquals("v1", v.getCurrentItem().getAttribute("k"));

		// A line with no equals sign makes execute throw FormatException quoting that line.
		n.text = "k = 2\nnovalue";
		try {
			new SetmElement(n).execute(v);
			fail();
		} catch (FormatException e) {
			assertEquals("Invalid set code: \"novalue\".", e.getMessage());
		}
		// With item given, a dotted name in the text clashes with it, and the set error is wrapped
		// in a message quoting the line.
		n = node(null, "api:setm", "item", "cfg");
		n.text = "x.y = 1";
		try {
			new SetmElement(n).execute(v);
			fail();
		} catch (FormatException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to execute set code: \"x.y = 1\". Error: You can either"));
		}
	}

	@Test
	public void lastRunsItsBodyOnlyWithinCallOrEnum() throws Exception {
		TraceVisitor v = new TraceVisitor();
		ElementNode call = node(null, "api:call");
		call.element = new CallElement(call);
		// last is a child of call, and the set is a child of last; evaluating call runs the whole
		// chain, which nests in the trace.
		ElementNode last = node(call, "api:last");
		last.element = new LastElement(last);
		ElementNode set = node(last, "set", "attr", "done.flag", "value", "yes");
		set.element = new RsbSetAction(set);
		call.element.evaluate(v);
		assertEquals("yes", v.getItem("done").getAttribute("flag"));
		assertEquals("enter api:call;enter api:last;enter set;exit set;exit api:last;exit api:call;", v.trace.toString());

		v.trace.setLength(0);
		set = node(last, "set", "item", "x", "copyfrom", "nosuch");
		set.element = new RsbSetAction(set);
		try {
			// When the set inside last fails, both elements report the error and exit, innermost
			// first, before the exception reaches the caller.
			last.element.visit(v);
			fail();
		} catch (FormatException e) {
			assertEquals("The item nosuch does not exist.", e.getMessage());
		}
		assertTrue(v.trace.toString(), v.trace.toString().endsWith("error set;exit set;error api:last;exit api:last;"));

		ElementNode parent = node(null, "rsb:set", "attr", "a");
		parent.element = new RsbSetAction(parent);
		// The constructor checks the parent and the attributes, and its messages use the node's
		// own tag name.
		assertEquals("rsb:last can only be within rsb:call or rsb:enum.", lastError(node(parent, "rsb:last")));
		ElementNode en = node(null, "enum");
		en.element = new EnumElement(en);
		assertEquals("last should not have any attributes.", lastError(node(en, "last", "a", "1")));
		assertEquals("The element must be within another element.", lastError(node(null, "last")));
		// An attribute-free last inside enum builds without error.
		new LastElement(node(en, "last"));
	}

	static String lastError(ElementNode n) {
		try {
			new LastElement(n);
		} catch (FormatException e) {
			return e.getMessage();
		}
		return null;
	}

	@Test
	public void writeEmitsExecStatements() throws Exception {
		ElementNode n = node(null, "api:set", "item", "rec", "attr", "label", "value", "Color is \"[rec.color]\"");
		n.element = new RsbSetAction(n);
		XmlWriter w = new XmlWriter("ctx");
		// render emits a single Exec call with item, attr and value quoted and escaped, ending
		// with the ctx name given to XmlWriter.
		n.element.render(w);
		assertEquals("// line 7: <api:set>\n"
				+ "RSBSetKeyWord.Exec(\"api:set\", \"rec\", \"label\", \"Color is \\\"[rec.color]\\\"\", null, null, ctx);\n",
				w.toString());

		ElementNode body = node(null, "set", "attr", "greeting");
		body.element = new RsbSetAction(body);
		w = new XmlWriter("ctx");
		// With no value attribute, write captures the set's body output in a memory stream: it
		// swaps ctx's template stream, restores it in finally, and passes the captured text as the
		// value.
		body.element.write(w);
		assertEquals("// line 7: <set>\n"
				+ "OutputStream oldstream1 = null;\n"
				+ "try {\n"
				+ "  ByteArrayOutputStream memStream1 = new ByteArrayOutputStream();\n"
				+ "  oldstream1 = ctx.getTemplateStream();\n"
				+ "  ctx.setTemplateStream(memStream1);\n"
				+ "  String streamVal1 = Utilities.getString(memStream1.toByteArray());\n"
				+ "  RSBSetcKeyWord.Exec(\"set\", null, \"greeting\", streamVal1, null, null, ctx);\n"
				+ "} finally {\n"
				+ "  ctx.setTemplateStream(oldstream1);\n"
				+ "}\n", w.toString());
		// A set in the body of another declares locals of its own.
		ElementNode inner = node(body, "set", "attr", "inner");
		inner.element = new RsbSetAction(inner);
		w = new XmlWriter("ctx");
		body.element.write(w);
		// The nested set uses counter 2 and sits one level deeper, so its locals cannot clash with
		// the outer set's, which keep counter 1.
		assertTrue(w.toString(), w.toString().contains("    ByteArrayOutputStream memStream2 = new ByteArrayOutputStream();\n"
				+ "    oldstream2 = ctx.getTemplateStream();\n    ctx.setTemplateStream(memStream2);\n"));
		assertTrue(w.toString(), w.toString().contains("  String streamVal1 = Utilities.getString(memStream1.toByteArray());\n"));

		ElementNode setm = node(null, "rsb:setm", "item", "cfg");
		setm.text = "host = h";
		setm.element = new SetmElement(setm);
		w = new XmlWriter("ctx");
		setm.element.write(w);
		// For setm, each name = value line in the text becomes its own Exec call under a bare
		// <rsb:setm> header.
		assertEquals("<rsb:setm>\nRSBSetKeyWord.Exec(\"rsb:setm\", \"cfg\", \"host\", \"h\", null, null, ctx);\n", w.toString());
		OutputSink plain = new OutputSink();
		// Written to a plain OutputSink, the element gives only its tag name.
		n.element.write(plain);
		assertEquals("api:set\n", plain.toString());
	}

	@Test
	public void profileValuesGoThroughTheVisitorsOperation() throws Exception {
		ElementVisitor v = new ElementVisitor();
		set(v, "set", "attr", "_profile.theme", "value", "dark");
		set(v, "set", "attr", "_profile.tone", "value", "low");
		ProfileStore store = (ProfileStore)v.getItem(ProfileStore.DEFAULT_PROFILE);
		store.setAttribute("size", "9");
		assertEquals("dark", store.getProfile("theme", false));
		// listProfiles takes a * wildcard pattern, and null lists every name in the view.
		Vector names = store.listProfiles("t*", false);
		Collections.sort(names);
		assertEquals("[theme, tone]", names.toString());
		ProfileStore sized = (ProfileStore)store.forName("s*", false);
		assertEquals("[size]", sized.listProfiles(null, false).toString());
		assertEquals("[theme]", ((ProfileStore)store.forName("t*", false)).listProfiles("th*", false).toString());
		// Clearing theme on the store clears it in the s* view too, so views share its storage,
		// and that view still finds tone outside its own pattern.
		store.setAttribute("theme", null);
		assertNull(sized.getProfile("theme", false));
		assertEquals("low", sized.getProfile("tone", false));
	}
}
