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
}
