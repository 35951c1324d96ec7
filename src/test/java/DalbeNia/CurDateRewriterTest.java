/*
 * Checks that CurDateRewriter matches CURDATE calls without arguments, in any letter case and with
 * or without a qualifier, and rewrites them to CURRENT_DATE() while keeping the qualifier.
 */
package DalbeNia;

import static org.junit.Assert.*;

import org.junit.Test;

public class CurDateRewriterTest {
	@Test
	public void replacesCurDateCalls() throws Exception {
		CurDateRewriter r = new CurDateRewriter();
		FunctionCall plain = new FunctionCall("curdate", new NodeList());
		// Built with null arguments, the qualified call still matches as an argument-free call.
		FunctionCall qualified = new FunctionCall("CURDATE", "fn", null);
		assertTrue(r.matches(plain) && r.matches(qualified));
		assertEquals("CURRENT_DATE()", r.rewrite(plain).toString());
		assertEquals("fn.CURRENT_DATE()", r.rewrite(qualified).toString());

		NodeList one = new NodeList();
		one.add(new ColumnReference((String) null, "1"));
		assertFalse(r.matches(new FunctionCall("CURDATE", one)));
		assertFalse(r.matches(new ColumnReference((String) null, "CURDATE")));
	}
}
