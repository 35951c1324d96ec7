package DalbeNia;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Static helpers for byte arrays.
 */
public class ArrayUtil {
	/**
	 * A copy of length bytes from offset.
	 */
	public static byte[] copy(byte[] data, int offset, int length) {
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	public static byte[] subArray(byte[] data, int start, int length) {
		return copy(data, start, length);
	}

	public static byte[] cloneBytes(byte[] data) {
		return data == null ? null : data.clone();
	}

	/**
	 * The bytes decoded as UTF-8.
	 */
	public static String getString(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * Writes the big-endian image of l from byte longPos (0 = all 8 bytes) into dest at destPos.
	 * Example: (0x1122334455667788L, buf, 2, 4) puts 55 66 77 88 at buf[2..5].
	 */
	public static void writeLong(long l, byte[] dest, int destPos, int longPos) {
		for (int k = longPos; k < 8; k++)
			dest[destPos++] = (byte)(l >>> (8 * (7 - k)));
	}

	/**
	 * Reads bytes from src at srcPos into the big-endian image of a long, from byte longPos to the
	 * end; the bytes before longPos stay zero. The reverse of writeLong.
	 */
	public static long readLong(byte[] src, int srcPos, int longPos) {
		long l = 0;
		for (int k = longPos; k < 8; k++)
			l = (l << 8) | (src[srcPos++] & 0xFF);
		return l;
	}
}
