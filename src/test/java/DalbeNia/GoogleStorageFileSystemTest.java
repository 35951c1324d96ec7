/*
 * Drives GoogleStorageFileSystem against a server started once per class by GoogleStandIn. The
 * server's root is passed in a system property, and its listings come two entries per page so
 * paging is exercised. The tests create, list, rename and delete buckets and objects, and use
 * assertCode to check the ConfigException code that each refused call raises.
 */
package DalbeNia;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.CloudStorageStandIn;
import standin.GoogleStandIn;

public class GoogleStorageFileSystemTest {
	private static GoogleStandIn standIn;

	@BeforeClass
	public static void start() throws Exception {
		standIn = GoogleStandIn.start(0);
		System.setProperty(GoogleServiceRoot.PROPERTY, standIn.root());
		// A page size of 2 makes every listing of more than two entries span several pages.
		System.setProperty("standin.storagePageSize", "2");
	}

	@AfterClass
	public static void stop() {
		standIn.stop();
		// Both properties are cleared so the settings do not outlive this class.
		System.clearProperty(GoogleServiceRoot.PROPERTY);
		System.clearProperty("standin.storagePageSize");
	}

	private static GoogleStorageFileSystem connect(String secret) {
		GoogleStorageFileSystem fs = new GoogleStorageFileSystem(null, null, new ConnectorConfig());
		fs.setConfig("AccessKey", CloudStorageStandIn.ACCESS_KEY);
		fs.setConfig("SecretKey", secret);
		return fs;
	}

	private static String names(Vector entries) {
		StringBuilder sb = new StringBuilder();
		for (Object entry : entries) {
			sb.append(sb.length() == 0 ? "" : ",").append(((ResultSettings)entry).getFileName());
		}
		return sb.toString();
	}

	/**
	 * The exception message becomes the failure text, so a wrong code shows what was actually
	 * raised.
	 */
	private static void assertCode(int code, Runnable call) {
		try {
			call.run();
			fail("expected " + code);
		} catch (ConfigException e) {
			assertEquals(e.getMessage(), code, e.getCode());
		}
	}

	@Test
	public void fileJobs() {
		GoogleStorageFileSystem fs = connect(CloudStorageStandIn.SECRET_KEY);
		// A leading slash is accepted, and a path without one names the same bucket.
		fs.createDirectory("/jobs");
		fs.createDirectory("jobs/docs");
		for (String name : new String[] { "a.txt", "b.txt", "c d.txt", "sub/e.txt" }) {
			fs.createFile("jobs/docs/" + name, false);
		}
		fs.createFile("jobs/top.txt", false);
		// With false, an existing object gives code 608; passing true lets the same call through.
		assertCode(608, () -> fs.createFile("jobs/top.txt", false));
		fs.createFile("jobs/top.txt", true);

		// An empty path lists buckets rather than objects.
		fs.listDirectory("", false);
		assertTrue(names(fs.getBuckets()).contains("jobs"));
		fs.listDirectory("jobs", false);
		assertEquals("top.txt", names(fs.getObjects()));
		assertEquals("docs/", names(fs.getFolders()));
		// Several pages of two: every level under docs/.
		fs.listDirectory("jobs/docs", true);
		assertEquals("docs/,docs/a.txt,docs/b.txt,docs/c d.txt,docs/sub/e.txt", names(fs.getObjects()));
		// A trailing slash with recursion off returns the folder's own docs/ object and its direct
		// files, and reports sub/ as a folder.
		fs.listDirectory("jobs/docs/", false);
		assertEquals("docs/,docs/a.txt,docs/b.txt,docs/c d.txt", names(fs.getObjects()));
		assertEquals("docs/sub/", names(fs.getFolders()));

		fs.deleteFile("jobs/docs/a.txt");
		// Removing the directory drops only the docs/ object; the files under it stay, as the next
		// listing shows.
		fs.removeDirectory("jobs/docs");
		fs.listDirectory("jobs/docs", true);
		assertEquals("docs/b.txt,docs/c d.txt,docs/sub/e.txt", names(fs.getObjects()));

		// Five objects left, three listing pages: all are deleted before the bucket.
		fs.deleteContents("jobs");
		fs.listDirectory("/", true);
		assertFalse(names(fs.getBuckets()).contains("jobs"));
		// Once the bucket is gone, a rename inside it gives 601.
		assertCode(601, () -> fs.renameFile("jobs/b.txt", "jobs/c.txt"));
	}

	@Test
	public void refusedRequests() {
		GoogleStorageFileSystem fs = connect(CloudStorageStandIn.SECRET_KEY);
		assertCode(604, () -> fs.createDirectory("/"));
		fs.createDirectory("errors");
		// A wrong secret gives 403 and a file system with no config gives 401, the HTTP statuses
		// for refused and missing credentials.
		assertCode(403, () -> connect("wrong").createFile("errors/x.txt", true));
		assertCode(401, () -> new GoogleStorageFileSystem(null, null, null).createFile("errors/x.txt", true));
		fs.deleteContents("errors");
	}
}
