package DalbeNia;

import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Inflates CompressedInput byte by byte, zlib-wrapped or raw deflate.
 */
class InflaterReader {
	private CompressedInput in;
	private Inflater inflater;
	private byte[] inBuffer = new byte[4096];
	private byte[] outBuffer = new byte[4096];
	private int position = 0;
	private int count = 0;

	public InflaterReader(CompressedInput in) {
		this.in = in;
	}

	/**
	 * Reads the first byte: compression method 8 with a window of at most 32K in it is a zlib
	 * header (78 9C, 78 DA, ...), anything else starts raw deflate data.
	 */
	public void start() throws IOException {
		int b = in.read();
		inflater = new Inflater(!((b & 0x0F) == Deflater.DEFLATED && (b >> 4) <= 7));
		inBuffer[0] = (byte)b;
		inflater.setInput(inBuffer, 0, 1);
	}

	/**
	 * The next inflated byte, or -1 at the end of the compressed data. Throws 130 when the input
	 * that has arrived is used up.
	 */
	public int read() throws IOException, DataFormatException {
		while (position >= count) {
			if (inflater.finished())
				return -1;
			if (inflater.needsInput()) {
				int n = in.read(inBuffer, 0, inBuffer.length);
				if (n <= 0)
					throw new ZlibException(130, "No more data.");
				inflater.setInput(inBuffer, 0, n);
			}
			count = inflater.inflate(outBuffer);
			position = 0;
			if (count == 0 && inflater.needsDictionary())
				throw new DataFormatException("Preset dictionary not supported.");
		}
		return outBuffer[position++] & 0xFF;
	}
}
