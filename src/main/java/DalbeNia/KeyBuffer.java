package DalbeNia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SSH wire form of a key (RFC 4251): each value is a 4-byte big-endian length followed by
 * that many bytes. Reads run from the start of the given bytes; writes append.
 */
class KeyBuffer {
	private byte[] data;
	private int position = 0;
	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	KeyBuffer() {
		this(new byte[0]);
	}

	KeyBuffer(byte[] data) {
		this.data = data;
	}

	/**
	 * The next length-prefixed value; fails when the bytes end before it does.
	 */
	byte[] readBlock() {
		if (data.length - position < 4) {
			throw new IllegalStateException("Key data ends before a length.");
		}
		int length = ByteUtil.toInt(data, position, 4);
		if (length < 0 || length > data.length - position - 4) {
			throw new IllegalStateException("Key data ends before a value of " + length + " bytes.");
		}
		position += 4 + length;
		return ArrayUtil.copy(data, position - length, length);
	}

	byte[] readBytes() {
		return readBlock();
	}

	void writeString(String value) {
		writeBytes(value.getBytes(StandardCharsets.UTF_8));
	}

	void writeBytes(byte[] value) {
		int n = value.length;
		out.write(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n }, 0, 4);
		out.write(value, 0, n);
	}

	/**
	 * The bytes written so far.
	 */
	byte[] toByteArray() {
		return out.toByteArray();
	}
}
