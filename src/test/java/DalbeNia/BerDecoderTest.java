/*
 * Tests BerDecoder and two sequence messages built on it, fed either whole or in chunks that grow
 * between calls. decodeFrom returns the offset it consumed up to, and the caller hands that offset
 * back on the next call with more bytes. Each error code is checked from a crafted input, and
 * getBytes must return the complete encoding.
 */
package DalbeNia;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class BerDecoderTest {
	/**
	 * Takes ints so bytes above 0x7f can be written unsigned; the cast keeps the low eight bits.
	 */
	static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) b[i] = (byte)v[i];
		return b;
	}

	@Test
	public void decodesWholeAndResumesAcrossChunks() {
		BerDecoder d = new BerDecoder();
		d.setExpectedTag(4);
		byte[] abc = bytes(0x04, 0x03, 0x61, 0x62, 0x63);
		d.decode(abc);
		assertEquals("abc", ArrayUtil.getString(d.data));
		assertArrayEquals(abc, d.getBytes());

		// Long-form length: 0x82 means two length bytes follow, 0x01 0x00 giving 256, so 4 header
		// bytes plus 256 content bytes make 260.
		byte[] all = new byte[260];
		all[0] = 0x04; all[1] = (byte)0x82; all[2] = 0x01; all[3] = 0x00;
		for (int i = 4; i < all.length; i++) all[i] = (byte)i;
		d = new BerDecoder();
		d.setExpectedTag(4);
		// Three bytes do not complete the header, so nothing is consumed and 0 comes back.
		assertEquals(0, d.decodeFrom(Arrays.copyOf(all, 3), 0));
		// The header is consumed (4) but 96 of the 256 content bytes are not taken, so the decoder
		// waits for the whole content.
		assertEquals(4, d.decodeFrom(Arrays.copyOf(all, 100), 0));
		assertFalse(d.done);
		// Resuming at offset 4 with all bytes finishes the value at 260.
		assertEquals(260, d.decodeFrom(all, 4));
		assertEquals(256, d.data.length);
		assertArrayEquals(all, d.getBytes());

		d = new BerDecoder();
		// Without setExpectedTag any tag is accepted; a zero length completes at once with empty
		// data.
		d.decode(bytes(0x05, 0x00));
		assertTrue(d.done);
		assertEquals(0, d.data.length);
	}

	@Test
	public void reportsEachErrorCode() {
		// Each row is the expected code followed by the input bytes; copyOfRange drops the code.
		// The first row has tag 2 where 4 is expected, and the 447 row declares 3 content bytes
		// but gives one.
		int[][] cases = {
			{BerDecoder.mismatchErrorCode, 0x02, 0x01, 0x05},
			{305, 0x1F, 0x01, 0x00},
			{446, 0x04, 0x85, 1, 1, 1, 1, 1},
			{447, 0x04, 0x03, 0x61},
			{702, 0x04, 0x80, 0x61, 0x00, 0x00},
		};
		for (int[] c : cases) {
			BerDecoder d = new BerDecoder();
			d.setExpectedTag(4);
			try {
				d.decode(bytes(Arrays.copyOfRange(c, 1, c.length)));
				fail("no error " + c[0]);
			} catch (ZlibException e) {
				assertEquals(c[0], e.getCode());
			}
		}
	}

	@Test
	public void threeFieldSequenceAcrossTwoChunks() {
		// A sequence (0x30, length 12) of three fields; the third field's bytes go to the callback
		// instead of being kept.
		byte[] all = bytes(0x30, 0x0c, 0x04, 0x02, 0x68, 0x69, 0x02, 0x02, 0x79, 0x6f, 0x04, 0x02, 0x21, 0x21);
		ByteArrayOutputStream handed = new ByteArrayOutputStream();
		ThreeFieldMessage m = new ThreeFieldMessage((b, off, len) -> handed.write(b, off, len));
		// With 7 bytes only the first field (2 header bytes plus "hi") is complete, so 6 comes
		// back, and the third field has not yet been handed on.
		assertEquals(6, m.decodeFrom(Arrays.copyOf(all, 7), 0));
		assertFalse(m.done);
		assertEquals(0, handed.size());
		// The caller resumes at 6, the returned offset, not at 7, the length of the earlier chunk.
		assertEquals(14, m.decodeFrom(all, 6));
		assertTrue(m.done);
		assertEquals("yo", ArrayUtil.getString(m.secondField.data));
		assertEquals("!!", handed.toString());
		assertArrayEquals(all, m.getBytes());
	}

	@Test
	public void fieldPairSequenceDefiniteAndIndefinite() {
		// Definite form: an outer header of 2 bytes, then an octet-string field and a 0x0c field
		// of 3 bytes each.
		byte[] all = bytes(0x30, 0x06, 0x04, 0x01, 0x6b, 0x0c, 0x01, 0x76);
		FieldPairMessage p = new FieldPairMessage();
		// Six bytes complete the outer header and the first field only: 2 + 3 = 5.
		assertEquals(5, p.decodeFrom(Arrays.copyOf(all, 6), 0));
		assertEquals(8, p.decodeFrom(all, 5));
		assertTrue(p.done);
		assertEquals("v", ArrayUtil.getString(p.valuePart.data));
		assertArrayEquals(all, p.getBytes());

		p = new FieldPairMessage();
		// The same pair with indefinite length 0x80, closed by two zero bytes.
		byte[] open = bytes(0x30, 0x80, 0x04, 0x01, 0x6b, 0x0c, 0x01, 0x76, 0x00, 0x00);
		// With 9 bytes the end marker is incomplete, so the offset stops at 8, after the second
		// field.
		assertEquals(8, p.decodeFrom(Arrays.copyOf(open, 9), 0));
		assertFalse(p.done);
		assertEquals(10, p.decodeFrom(open, 8));
		assertTrue(p.done);
		// getBytes gives the definite-length form, not the indefinite bytes that were read.
		assertArrayEquals(all, p.getBytes());

		try {
			// An outer tag 4 where a sequence is expected fails with the mismatch code.
			new FieldPairMessage().decodeFrom(bytes(0x04, 0x03, 0x04, 0x01, 0x6b), 0);
			fail();
		} catch (ZlibException e) {
			assertEquals(BerDecoder.mismatchErrorCode, e.getCode());
		}
	}
}
