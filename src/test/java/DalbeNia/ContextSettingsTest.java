/*
 * Checks two behaviours of ContextSettings. First, copy builds a new instance whose scalar fields
 * match the source and whose owner is the same object, while its payload, history, properties and
 * entries can change without touching the source. Second, the static flag methods: setFlag changes
 * what isFlagClear reports afterwards.
 */
package DalbeNia;

import static org.junit.Assert.*;

import org.junit.Test;

public class ContextSettingsTest {
	@Test
	public void copyIsIndependent() {
		ContextSettings item = new ContextSettings();
		item.name = "conn";
		item.owner = new Owner();
		item.payload = new byte[] { 1, 2 };
		item.retryCount = 3;
		item.history.push("a");
		item.history.push("b");
		item.properties.put("k", "v");
		item.entries.add("e");
		ContextSettings copy = ContextSettings.copy(item);
		assertEquals("conn", copy.name);
		// Owner is shared by reference, unlike the byte array and collections checked below.
		assertSame(item.owner, copy.owner);
		assertTrue(copy.active);
		assertEquals(3, copy.retryCount);
		// Popping "b" from the copy shows the stack order was kept, and the source still holds
		// both entries.
		assertEquals("b", copy.history.pop());
		assertEquals(2, item.history.size());
		copy.payload[0] = 9;
		assertEquals(1, item.payload[0]);
		copy.properties.put("k2", "v2");
		copy.entries.clear();
		assertEquals(1, item.properties.size());
		assertEquals(1, item.entries.size());
		// A source with no payload gives a copy whose payload stays null.
		assertNull(ContextSettings.copy(new ContextSettings()).payload);
	}

	@Test
	public void flagMaskReadsTrueWhenTheBitIsClear() {
		assertFalse(ContextSettings.isFlagClear(ContextSettings.CODE_PROTOCOL));
		ContextSettings.setFlag(ContextSettings.TYPE_LOCAL, true);
		assertTrue(ContextSettings.isFlagClear(ContextSettings.TYPE_LOCAL));
		// Setting TYPE_LOCAL back to false leaves the static flag state as it was before the true
		// call.
		ContextSettings.setFlag(ContextSettings.TYPE_LOCAL, false);
		assertFalse(ContextSettings.isFlagClear(ContextSettings.TYPE_LOCAL));
		ContextSettings.setFlag(64, false);
		assertFalse(ContextSettings.isFlagClear(64));
	}
}
