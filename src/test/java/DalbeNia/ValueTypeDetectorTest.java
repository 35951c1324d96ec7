package DalbeNia;

import static org.junit.Assert.*;

import org.junit.Test;

public class ValueTypeDetectorTest {
	private static ValueTypeDetector detect(TypeMapping mapping, String... values) {
		ValueTypeDetector detector = new ValueTypeDetector("col", mapping);
		for (String v : values) detector.detect(v);
		return detector;
	}

	@Test
	public void reportsTheTypeAllValuesAllow() {
		assertEquals("integer", detect(new TypeMapping(), "123").getType());
		assertEquals("double", detect(new TypeMapping(), "123", "12.5").getType());
		assertEquals("long", detect(new TypeMapping(), "2147483648").getType());
		assertEquals("long", detect(new TypeMapping(), "-2147483649").getType());
		assertEquals("integer", detect(new TypeMapping(), "-2147483648").getType());
		assertEquals("boolean", detect(new TypeMapping(), "t", "F").getType());
		assertEquals("currency", detect(new TypeMapping(), "$12.50").getType());
		assertEquals("date", detect(new TypeMapping(), "2024-03-15").getType());
		assertEquals("datetime", detect(new TypeMapping(), "2024-03-15", "2024-03-15 10:30:00").getType());
		assertEquals("time", detect(new TypeMapping(), "7:5:09.25").getType());
		assertEquals("string", detect(new TypeMapping(), "abc", "123").getType());
		assertEquals("unknown", detect(new TypeMapping(), "", null).getType());
	}

	@Test
	public void decimalsTakeExponentFormsButNoText() {
		TypeMapping decimals = new TypeMapping();
		decimals.decimalEnabled = true;
		assertEquals("decimal", detect(decimals, "1e5", "2E-3", "12.5").getType());
		assertEquals("string", detect(decimals, "1e5", "abc").getType());
		assertTrue(new java.util.HashSet<ValueTypeDetector>(java.util.Arrays.asList(new ValueTypeDetector("col"))).contains(new ValueTypeDetector("col")));
	}

	@Test
	public void anImpossibleDateIsNoDate() {
		assertEquals("string", detect(new TypeMapping(), "2023-02-30").getType());
	}

	@Test
	public void suggestsSizes() {
		assertEquals(11, detect(new TypeMapping(), "123").getSuggestedSize());
		assertEquals(10, detect(new TypeMapping(), "2024-03-15").getSuggestedSize());
		TypeMapping tracking = TypeMapping.createDefault();
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 2500; i++) longText.append('x');
		assertEquals(3000, detect(tracking, longText.toString()).getSuggestedSize());
	}

	@Test
	public void parseTypesSwitchesTypesOff() {
		TypeMapping mapping = new TypeMapping();
		mapping.parseTypes("date,int64,foo");
		assertFalse(mapping.dateFlag);
		assertFalse(mapping.longFlag);
		assertTrue(mapping.intFlag);
		assertEquals("datetime", detect(mapping, "2024-03-15").getType());
		mapping.parseTypes("INT");
		assertEquals("double", detect(mapping, "2147483648").getType());
	}

	@Test
	public void cultureAndDateFormats() throws Exception {
		TypeMapping german = new TypeMapping();
		german.culture = "de-DE";
		assertEquals("double", detect(german, "1.234,5").getType());
		TypeMapping formats = new TypeMapping();
		formats.dateFormats = new String[] { "dd/MM/yyyy HH:mm" };
		assertEquals("datetime", detect(formats, "15/03/2024 10:30").getType());
		assertEquals("string", detect(formats, "2024-03-15").getType());
		try {
			new ValueTypeDetector("col").detectWithCulture("1", "xx-YY");
		} catch (Exception e) {
			fail("an unsupported culture is ignored");
		}
	}
}
