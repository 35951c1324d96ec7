package DalbeNia;

import java.io.InputStream;

/**
 * Decodes input into output a step at a time: fillBuffer decodes what it can and returns true
 * once, at the end; finish ends decoding early.
 */
abstract class StreamDecoder {
	protected int state = 0;
	protected InputStream input;
	protected Output output;

	protected abstract boolean fillBuffer();

	public abstract void finish();

	/**
	 * A fixed-size window for decoded bytes; the caller empties it by resetting count.
	 */
	static class Output {
		byte[] buffer;
		int count = 0;

		Output(int size) {
			buffer = new byte[size];
		}

		int remaining() {
			return buffer.length - count;
		}

		void put(int b) {
			buffer[count++] = (byte)b;
		}
	}
}
