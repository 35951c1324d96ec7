package DalbeNia;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Runs data through a block transform, one block at a time: each block is put in block and
 * process() changes it in place. When chained, each block is joined to the one before (CBC,
 * starting from the IV); when padded, the data is padded to whole blocks (PKCS#7) and the
 * padding taken off again on the way back. Modes 3 and 4 run backwards (decrypt).
 */
abstract class BlockFilter {
	protected boolean chained = false;
	protected boolean padded = false;
	protected int mode;
	protected byte[] block;
	private byte[] iv;
	private int blockSize;

	/**
	 * The fourth argument is the mode. The output size and the last two arguments select nothing
	 * here: a block comes out the size it went in.
	 */
	BlockFilter(byte[] iv, int blockSize, int outSize, int mode, int from, int to) {
		this.iv = iv;
		this.blockSize = blockSize;
		this.block = new byte[blockSize];
		this.mode = mode;
	}

	protected abstract void process() throws Exception;

	/**
	 * The data, transformed. A last part shorter than a block (when not padded) is transformed as
	 * a whole block, and only its own bytes are kept.
	 */
	public byte[] transform(byte[] data, int offset, int length) throws Exception {
		boolean decrypt = mode == 3 || mode == 4;
		byte[] input = ArrayUtil.copy(data, offset, length);
		if (padded && !decrypt) {
			int pad = blockSize - length % blockSize;
			input = Arrays.copyOf(input, length + pad);
			Arrays.fill(input, length, input.length, (byte) pad);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] last = iv.clone();
		for (int pos = 0; pos < input.length; pos += blockSize) {
			int n = Math.min(blockSize, input.length - pos);
			byte[] in = Arrays.copyOfRange(input, pos, pos + blockSize);
			System.arraycopy(in, 0, block, 0, blockSize);
			for (int i = 0; chained && !decrypt && i < blockSize; i++) {
				block[i] ^= last[i];
			}
			process();
			for (int i = 0; chained && decrypt && i < blockSize; i++) {
				block[i] ^= last[i];
			}
			last = decrypt ? in : block.clone();
			out.write(block, 0, n);
		}
		byte[] result = out.toByteArray();
		if (padded && decrypt && result.length > 0) {
			int pad = result[result.length - 1] & 0xff;
			if (pad < 1 || pad > blockSize || pad > result.length) {
				throw new CipherException("Bad padding.");
			}
			result = ArrayUtil.copy(result, 0, result.length - pad);
		}
		return result;
	}
}
