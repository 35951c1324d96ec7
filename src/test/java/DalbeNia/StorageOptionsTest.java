/*
 * Checks StorageOptions settings by name, with both constructor arguments null: names match in any
 * letter case, and a name it refuses fails the same way as a name it doesn't know.
 */
package DalbeNia;

import static org.junit.Assert.*;

import org.junit.Test;

public class StorageOptionsTest {
	@Test
	public void namedSettingsAreReadAndWritten() {
		StorageOptions options = new StorageOptions(null, null);
		options.setConfig("AccessKey", "GOOG1KEY");
		options.setConfig("secretkey", "secret");
		assertEquals("GOOG1KEY", options.getConfig("accesskey"));
		assertEquals("secret", options.getConfig("SecretKey"));
		assertEquals("1", options.getConfig("StorageClass"));
		options.setConfig("StorageClass", "3");
		assertEquals("3", options.getConfig("StorageClass"));
		// "9" is not kept: the read gives "1", the starting value, rather than the "3" set before
		// it.
		options.setConfig("StorageClass", "9");
		assertEquals("1", options.getConfig("StorageClass"));
		// Other names reach the base handler.
		options.setConfig("RemotePath", "bucket");
		assertEquals("bucket", options.getConfig("RemotePath"));
	}

	@Test
	public void refusedAndUnknownNamesFailWith202() {
		StorageOptions options = new StorageOptions(null, null);
		for (String name : new String[] { "SessionToken", "NoSuchSetting" }) {
			try {
				options.getConfig(name);
				fail(name);
			} catch (ConfigException e) {
				assertEquals(202, e.getCode());
				assertTrue(e.getMessage().contains(name));
			}
		}
	}
}
