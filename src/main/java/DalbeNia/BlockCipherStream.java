package DalbeNia;

/**
 * A BlockFilter for stream ciphers: not chained or padded, and each block is handed to
 * initialize(), which transforms it in place.
 */
abstract class BlockCipherStream extends BlockFilter {
	protected boolean ready = false;
	protected boolean hasKey = false;
	protected boolean hasIv = false;

	BlockCipherStream(byte[] iv, int blockSize, int outSize, int mode, int from, int to) {
		super(iv, blockSize, outSize, mode, from, to);
	}

	protected abstract void initialize() throws Exception;

	@Override
	protected void process() throws Exception {
		initialize();
	}
}
