package DalbeNia;

import java.io.IOException;
import java.io.InputStream;

/**
 * The compressed input as far as it has arrived: reads never wait for more.
 */
class CompressedInput extends InputStream {
	private InputStream input;
	private DecoderSource source;

	public CompressedInput(InputStream input, DecoderSource source) {
		this.input = input;
		this.source = source;
	}

	@Override
	public int available() throws IOException {
		return input.available();
	}

	/**
	 * Returns 0 when nothing has arrived yet.
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = Math.min(len, input.available());
		return n > 0 ? input.read(b, off, n) : 0;
	}

	@Override
	public int read() throws IOException {
		return input.available() > 0 ? input.read() : -1;
	}
}
