/*
 * Tests FixedWidthField offsets, LongByteAccessor big-endian packing, the incremental
 * DeflateDecoder fed through a BufferedReadStream, and CodecSelector's choice of codec.
 */
package DalbeNia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;

import org.junit.Test;

public class CodecTest {
	@Test
	public void fixedWidthFieldAndLongPacking() {
		FixedWidthField f = new FixedWidthField();
		// advance returns the offset just past the field: 10 + 4 = 14.
		assertEquals(14, f.advance(new byte[20], 10));
		assertTrue(f.consumed);

		LongByteAccessor a = new LongByteAccessor();
		byte[] buf = new byte[10];
		// The most significant byte lands first, at the offset.
		a.putLong(0x0102030405060708L, buf, 1, 0);
		assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 0}, buf);
		assertEquals(0x0102030405060708L, a.getLong(buf, 1, 0));
		// The last argument drops that many high-order bytes, so with 4 only 0x556677F8 is written
		// to buf[2..5] and read back.
		a.putLong(0x11223344556677F8L, buf, 2, 4);
		assertEquals((byte)0x55, buf[2]);
		assertEquals((byte)0xF8, buf[5]);
		assertEquals(0x556677F8L, a.getLong(buf, 2, 4));
	}

	static byte[] deflate(byte[] plain, boolean raw) {
		Deflater z = new Deflater(Deflater.DEFAULT_COMPRESSION, raw);
		z.setInput(plain);
		z.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		while (!z.finished()) out.write(b, 0, z.deflate(b));
		return out.toByteArray();
	}

	/**
	 * Feeds the compressed bytes 300 at a time whenever the input runs dry, into a 100-byte window.
	 */
	static byte[] inflate(byte[] packed) throws Exception {
		// Starts empty; compressed bytes are pushed in with unread once the decoder has drained
		// them.
		BufferedReadStream in = new BufferedReadStream(new ByteArrayInputStream(new byte[0]));
		DeflateDecoder d = new DeflateDecoder();
		d.input = in;
		d.output = new StreamDecoder.Output(100);
		// With no input yet, fillBuffer reports no end.
		assertFalse(d.fillBuffer());
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		// guard stops a decoder that never signals the end.
		for (int fed = 0, guard = 0; guard < 10000; guard++) {
			if (in.available() == 0 && fed < packed.length) {
				// A new block of 300 bytes goes in only when the stream is empty, so the decoder
				// must keep its state across refills.
				in.unread(Arrays.copyOfRange(packed, fed, Math.min(fed + 300, packed.length)));
				fed += 300;
			}
			boolean end = d.fillBuffer();
			result.write(d.output.buffer, 0, d.output.count);
			// Resetting count frees the 100-byte window for the next call.
			d.output.count = 0;
			if (end) {
				assertFalse(d.fillBuffer());
				return result.toByteArray();
			}
		}
		throw new AssertionError("no end");
	}

	@Test
	public void deflateDecoderInflatesIncrementally() throws Exception {
		byte[] plain = new byte[5000];
		Random r = new Random(1);
		for (int i = 0; i < plain.length; i++) plain[i] = (byte)('a' + r.nextInt(16));
		// Both zlib-wrapped (raw false) and raw deflate streams must decode to the original bytes.
		assertArrayEquals(plain, inflate(deflate(plain, false)));
		assertArrayEquals(plain, inflate(deflate(plain, true)));

		DeflateDecoder d = new DeflateDecoder();
		// finish with no input ends at once: the first call returns true and later calls return
		// false.
		d.finish();
		assertTrue(d.fillBuffer());
		assertFalse(d.fillBuffer());

		d = new DeflateDecoder();
		// These five bytes must fail with ZlibException code 104.
		d.input = new ByteArrayInputStream(new byte[] {0x78, (byte)0x9C, (byte)0xFF, (byte)0xFF, 0});
		d.output = new StreamDecoder.Output(10);
		try {
			d.fillBuffer();
			fail();
		} catch (ZlibException e) {
			assertEquals(104, e.getCode());
		}
	}

	@Test
	public void codecSelectorPicksSize12OnlyInItsRange() throws Exception {
		// Size12Codec is chosen only for -3 or -4 together with 12; other first values, or 8, fall
		// back to defaultCodec.
		assertTrue(CodecSelector.selectCodec(-3, 12) instanceof Size12Codec);
		assertTrue(CodecSelector.selectCodec(-4, 12) instanceof Size12Codec);
		assertSame(CodecSelector.defaultCodec, CodecSelector.selectCodec(-2, 8));
		assertSame(CodecSelector.defaultCodec, CodecSelector.selectCodec(-1, 12));
		assertSame(CodecSelector.defaultCodec, CodecSelector.selectCodec(-5, 12));
	}
}
