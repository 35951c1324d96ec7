package DalbeNia;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Static helpers for bytes read from and written to files.
 */
public class ByteUtil {
	public static byte[] copyRange(byte[] data, int offset, int length) {
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	/**
	 * The text encoded in the charset; an empty or null charset name means the platform default.
	 */
	public static byte[] getBytes(String text, String charset) {
		return PlatformUtil.isEmpty(charset) ? text.getBytes() : text.getBytes(Charset.forName(charset));
	}

	/**
	 * length bytes from offset decoded as UTF-8.
	 */
	public static String bytesToString(byte[] data, int offset, int length) {
		return new String(data, offset, length, StandardCharsets.UTF_8);
	}

	/**
	 * A signed big-endian integer of length bytes (at most 4) from offset, the order
	 * DataOutputStream.writeInt writes.
	 */
	public static int toInt(byte[] data, int offset, int length) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (data[offset + i] & 0xff);
		}
		return value;
	}
}
