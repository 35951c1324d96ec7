/*
 * Exercises ArchiveSession end to end: a sample session with three entries and archive metadata is
 * written to bytes, checked with the JDK's ZipInputStream, and read back into a new session.
 * Listener callbacks are recorded as strings, so the order of state, progress, entry and data
 * events can be compared whole. The password test checks the encrypted local header fields,
 * round-trips the data, and shows how a listener's answer to a failed entry changes what open
 * does.
 */
package DalbeNia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

public class ArchiveSessionTest {
	/**
	 * Records every callback as one string; skip is copied into flags[0] of each message, and with
	 * it set to true open later completes instead of throwing on the failed entry.
	 */
	static class Events implements ArchiveListener {
		Vector<String> seen = new Vector<String>();
		boolean skip;

		public void onState(int state, boolean[] flags) {
			seen.add("state " + state);
		}

		public void onProgress(int percent) {
			seen.add("progress " + percent);
		}

		public void onMessage(String name, int index, int code, String message, boolean[] flags) {
			seen.add("message " + name + " " + code);
			flags[0] = skip;
		}

		public void onEntries(String[] names, boolean[] flags) {
			seen.add("entries " + String.join(",", names));
		}

		public void onData(byte[] data, String name, long time, int index) {
			seen.add("data " + name + " " + data.length);
		}
	}

	/**
	 * Adds entries three ways (text, name then data by index, stream); the indexes 1 and 2 follow
	 * the order of adding, and events may be null, as the password test passes.
	 */
	static ArchiveSession sample(ArchiveListener events) {
		ArchiveSession zip = new ArchiveSession(events);
		zip.addFileWithContent("a.txt", "hello");
		zip.addNamedFile("b.bin");
		zip.setFileData(1, new byte[] { 0, 1, 2, 3 });
		zip.addFileFromStream("c/d.txt", new ByteArrayInputStream("hello hello hello".getBytes()));
		zip.setFileComment(2, "third");
		zip.setAuthor("ann");
		zip.setSubject("tests");
		zip.setKeywords("zip, aes");
		return zip;
	}

	@Test
	public void writesAndReadsZip() throws Exception {
		Events events = new Events();
		ArchiveSession zip = sample(events);
		// Building the session fires no callbacks; only writing and reading report events.
		assertTrue(events.seen.isEmpty());
		assertEquals(0x3610a686L, zip.getFileChecksum(0));
		assertEquals(5, zip.getFileLength(0));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		zip.writeTo(out);
		// Progress is reported per entry as a whole percent of three entries (33, 66, 100),
		// followed by state 1 once writing is complete.
		assertEquals("[progress 33, progress 66, progress 100, state 1]", events.seen.toString());
		assertTrue(zip.isReady());

		ZipInputStream jdk = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
		ZipEntry e = jdk.getNextEntry();
		assertEquals("a.txt", e.getName());
		// Entries are deflated by default; the password test turns this off with
		// setCompressed(false).
		assertEquals(ZipEntry.DEFLATED, e.getMethod());
		assertEquals("hello", new String(jdk.readAllBytes()));
		assertEquals("b.bin", jdk.getNextEntry().getName());
		assertArrayEquals(new byte[] { 0, 1, 2, 3 }, jdk.readAllBytes());
		e = jdk.getNextEntry();
		assertEquals("c/d.txt", e.getName());
		assertEquals("hello hello hello", new String(jdk.readAllBytes()));
		assertNull(jdk.getNextEntry());

		events = new Events();
		ArchiveSession back = new ArchiveSession(events);
		back.readFrom(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(3, back.getFileCount());
		assertEquals("c/d.txt", back.getFileName(2));
		assertEquals("hello hello hello", back.getFileDataAsString(2));
		assertEquals("third", back.getFileComment(2));
		assertEquals(zip.getFileChecksum(2), back.getFileChecksum(2));
		assertEquals(4, back.getFileLength(1));
		// Zip timestamps have two-second resolution, so times are compared in 2000-unit steps
		// rather than exactly.
		assertEquals(zip.getFileTime(0) / 2000, back.getFileTime(0) / 2000);
		assertEquals("ann", back.getAuthor());
		assertEquals("tests", back.getSubject());
		assertEquals("zip, aes", back.getKeywords());
		// Reading reports state 0, then all entry names at once, then for each entry its data
		// followed by a progress step, and state 1 at the end.
		assertEquals("[state 0, entries a.txt,b.bin,c/d.txt, data a.txt 5, progress 33, data b.bin 4, progress 66,"
				+ " data c/d.txt 17, progress 100, state 1]", events.seen.toString());

		// Replacing the data and calling open parses again, so input that is not a zip fails with
		// the message below.
		back.setData("not a zip".getBytes());
		try {
			back.open();
			fail("not a zip");
		} catch (EngineRuntimeException x) {
			assertEquals("The data is not a zip archive.", x.getMessage());
		}
	}

	@Test
	public void passwordEntriesAreWinZipAes() throws Exception {
		ArchiveSession zip = sample(null);
		// Entries are stored uncompressed, so only the encryption keeps the plain text "hello" out
		// of the bytes checked below.
		zip.setCompressed(false);
		zip.setPassword("secret");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		zip.writeTo(out);
		byte[] bytes = out.toByteArray();
		// local header of a.txt: method 99, encrypted, extra field 0x9901 "AE" AES-256 stored
		assertEquals(1, bytes[6] & 1);
		assertEquals(99, bytes[8]);
		assertEquals("0199070002004145030000", CryptoJobsTest.hex(java.util.Arrays.copyOfRange(bytes, 35, 46)));
		// Byte 18 is the low byte of the compressed size: a 16-byte salt for AES-256, a 2-byte
		// password check value, the 5 data bytes and a 10-byte authentication code.
		assertEquals(16 + 2 + 5 + 10, bytes[18]);
		assertFalse(new String(bytes).contains("hello"));

		ArchiveSession back = new ArchiveSession();
		back.setPassword("secret");
		back.readFrom(new ByteArrayInputStream(bytes));
		assertEquals("hello", back.getFileDataAsString(0));
		assertArrayEquals(new byte[] { 0, 1, 2, 3 }, back.getFileData(1));
		assertEquals("ann", back.getAuthor());

		Events events = new Events();
		back = new ArchiveSession(events);
		back.setPassword("wrong");
		try {
			back.readFrom(new ByteArrayInputStream(bytes));
			fail("wrong password");
		} catch (EngineRuntimeException x) {
			assertEquals("Cannot read 'a.txt': The password is missing or incorrect.", x.getMessage());
		}
		// Code 280 reaches the listener through onMessage before the exception; with skip left
		// false the read throws.
		assertTrue(events.seen.contains("message a.txt 280"));
		// With skip set, the failed entries are passed over instead, and none of the three is
		// kept.
		events.skip = true;
		back.open();
		assertEquals(0, back.getFileCount());
	}
}
