/*
 * Checks the name-value items from ConnectionFactory: lookups ignore the case of names, and a name
 * ending in # collects values by index. wrapConnection gives an independent copy, and addDefaults
 * fills only the names the item lacks.
 */
package DalbeNia;

import static org.junit.Assert.*;

import org.junit.Test;

public class ItemWrapperTest {
	@Test
	public void wrapperValuesIgnoreCaseAndCopy() throws Exception {
		ItemInfo item = ConnectionFactory.createConnectionWrapper();
		item.setValue("PageToken", "t1");
		item.set("Empty", null);
		// Each set on a name ending in # adds a new indexed value, so two calls give count 2 with
		// "b" at index 1.
		item.setValue("SchemaColumnName#", "a");
		item.setValue("SchemaColumnName#", "b");
		assertEquals("t1", item.getValue("pageToken"));
		assertEquals(2, item.count("schemacolumnname"));
		assertEquals("b", item.getIndexed("SchemaColumnName", 1));

		ItemInfo copy = ConnectionFactory.wrapConnection(item);
		assertEquals("t1", copy.get("PAGETOKEN"));
		// A name set to null still counts once after copying, yet reads as null.
		assertEquals(1, copy.count("Empty"));
		assertNull(copy.get("Empty"));
		assertEquals("b", copy.getIndexed("SchemaColumnName", 1));
		copy.set("PageToken", "t2");
		assertEquals("t1", item.get("PageToken"));
	}

	@Test
	public void defaultsFillOnlyMissingNames() {
		ItemInfo item = ConnectionFactory.createConnectionWrapper();
		ItemInfo defaults = ConnectionFactory.createConnectionWrapper();
		item.set("Timeout", "10");
		defaults.set("timeout", "60");
		defaults.set("Region", "EU");
		// The default timeout is skipped because Timeout already exists, even though the case
		// differs.
		item.addDefaults(defaults);
		assertEquals("10", item.get("Timeout"));
		assertEquals("EU", item.get("region"));
		// Setting index 2 of an absent list grows it to count 3, and index 0 reads null.
		item.setIndexed("KeyColumns", "k2", 2);
		assertEquals(3, item.count("KeyColumns"));
		assertNull(item.getIndexed("KeyColumns", 0));
	}
}
