package DalbeNia;

import java.io.ByteArrayOutputStream;

/**
 * Writes BER values (tag, definite length, content) into a growing buffer.
 */
class BerEncoder {
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	/**
	 * Appends one value. Lengths below 128 take one byte; longer ones 0x80 + count, then the
	 * length bytes, e.g. 256 gives 82 01 00.
	 */
	public void writeBytes(byte[] content, int tag) {
		buffer.write(tag);
		int length = content.length;
		if (length < 128) {
			buffer.write(length);
		} else {
			int count = 0;
			for (int l = length; l != 0; l >>>= 8)
				count++;
			buffer.write(0x80 | count);
			for (int k = count - 1; k >= 0; k--)
				buffer.write(length >>> (8 * k));
		}
		buffer.writeBytes(content);
	}

	/**
	 * Appends bytes that are already encoded.
	 */
	public void write(byte[] encoded) {
		buffer.writeBytes(encoded);
	}

	/**
	 * Makes everything written so far the content of one value with the given tag.
	 */
	public void wrapWithTag(int tag) {
		byte[] content = buffer.toByteArray();
		buffer.reset();
		writeBytes(content, tag);
	}

	public byte[] toByteArray() {
		return buffer.toByteArray();
	}

	public EncodedValue toEncodedValue() {
		return new EncodedValue(toByteArray());
	}
}
