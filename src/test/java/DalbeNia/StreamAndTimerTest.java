/*
 * Checks ExpiryTimer against elapsed time, and checks BufferedReadStream reads after an unread
 * over 5000 bytes, each set to its own index.
 */
package DalbeNia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class StreamAndTimerTest {
	@Test
	public void expiryTimer() throws Exception {
		assertFalse(new ExpiryTimer(-1).isExpired());
		assertFalse(new ExpiryTimer(30).isExpired());
		assertFalse(new ExpiryTimer(3000000).isExpired());
		ExpiryTimer timer = new ExpiryTimer(30);
		Thread.sleep(5);
		// After 5 ms a zero limit has passed, while a limit of -1 still reports not expired.
		assertTrue(timer.isExpiredAfter(0));
		assertFalse(timer.isExpiredAfter(-1));
	}

	@Test
	public void bufferedReadStreamReadsAndUnreads() throws Exception {
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++) data[i] = (byte)i;
		BufferedReadStream in = new BufferedReadStream(new ByteArrayInputStream(data));
		byte[] head = new byte[10];
		assertEquals(10, in.read(head));
		in.unread(new byte[] { 9, 8 });
		assertEquals(9, in.read());
		assertEquals(8, in.read());
		// Unread bytes come back first, then the source resumes at byte 10; the last full read
		// gets 5000 - 11 = 4989 bytes, ending at byte 4999.
		assertEquals(10, in.read());
		byte[] rest = new byte[6000];
		assertEquals(4989, in.read(rest));
		assertEquals((byte)4999, rest[4988]);
		assertEquals(-1, in.read(rest));
		assertEquals(-1, in.read());
	}
}
