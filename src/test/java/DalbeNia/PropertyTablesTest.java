/*
 * Checks the property tables of every ConnectionPropertyProvider. Each returns a flat String array
 * in rows of 15, with the name first, the type third and the default fourth, and each must define
 * AuthScheme as a String. A second test shows the OAuthSettingsLocation default choosing its path
 * separators from the os.name property.
 */
package DalbeNia;

import static org.junit.Assert.*;

import org.junit.Test;

public class PropertyTablesTest {
	private static final ConnectionPropertyProvider[] PROVIDERS = {
		new ConnectionPropertyList(), new BigQueryPropertyMetadata(), new PropertyMetadataList(), new ConnectionProperties2(),
		new BigQueryConnectionProperties(), new BigQueryConnectionProperties2(), new BigQueryConnectionProperties3(),
		new BigQueryConnectionProperties4(), new BigQueryConnectionProperties5(), new BigQueryConnectionProperties6(),
		new BigQueryConnectionProperties7(), new GoogleBigQueryProperties(), new BigQueryPropertyProvider() };

	@Test
	public void everyProviderGivesFifteenStringsPerProperty() {
		for (ConnectionPropertyProvider provider : PROVIDERS) {
			String[] table = provider.getPropertyDefinitions();
			// More than one row and no partial row: a length of 30 passes, while 15 or 20 fails.
			assertTrue(provider.getClass().getSimpleName(), table.length > 15 && table.length % 15 == 0);
			int authScheme = -1;
			for (int i = 0; i < table.length; i += 15) {
				if (table[i].equals("AuthScheme")) authScheme = i;
			}
			assertTrue(authScheme >= 0);
			assertEquals("String", table[authScheme + 2]);
		}
	}

	@Test
	public void pathDefaultFollowsOsFamily() {
		String os = System.getProperty("os.name");
		try {
			// settingsDefault builds a new table on each call, so each os.name change is seen; the
			// finally block restores the process-wide property.
			System.setProperty("os.name", "Linux");
			assertEquals("%APPDATA%/ExampleVendor/GoogleBigQuery Data Provider/OAuthSettings.txt", settingsDefault());
			System.setProperty("os.name", "Mac OS X");
			assertEquals("%APPDATA%/ExampleVendor/GoogleBigQuery Data Provider/OAuthSettings.txt", settingsDefault());
			System.setProperty("os.name", "Windows 11");
			// Only the Windows name gives backslashes; Linux and Mac both get forward slashes.
			assertEquals("%APPDATA%\\ExampleVendor\\GoogleBigQuery Data Provider\\OAuthSettings.txt", settingsDefault());
		} finally {
			System.setProperty("os.name", os);
		}
	}

	private static String settingsDefault() {
		String[] table = new ConnectionProperties2().getPropertyDefinitions();
		for (int i = 0; i < table.length; i += 15) {
			if (table[i].equals("OAuthSettingsLocation")) return table[i + 3];
		}
		return null;
	}
}
