/*
 * Checks NameSanitizer with a character class, optional length bounds, or bounds alone. For
 * example, "[a-z_]{0,5}" on "Ab-cdef" turns A and - into underscores and keeps five characters:
 * "_b_cd".
 */
package DalbeNia;

import static org.junit.Assert.*;

import org.junit.Test;

public class NameSanitizerTest {
	@Test
	public void sanitizesByCriteria() throws Exception {
		assertEquals("_b_cd", new NameSanitizer("[a-z_]{0,5}").sanitize("Ab-cdef"));
		assertEquals("COUNT_DISTINCT_x_", new NameSanitizer("[a-zA-Z0-9_]").sanitize("COUNT(DISTINCT x)"));
		assertEquals("A_-cdef", new NameSanitizer("[^b]").sanitize("Ab-cdef"));
		assertEquals("bcd", new NameSanitizer("[a-z]{,3}").sanitize("Ab-cdef"));
		assertEquals("Ab", new NameSanitizer("{2}").sanitize("Ab-cdef"));
	}
}
