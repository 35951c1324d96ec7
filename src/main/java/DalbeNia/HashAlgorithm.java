package DalbeNia;

/**
 * Base of the hashes: data goes in through transformBlock, the last part through
 * transformFinalBlock, which leaves the result in hashValue and starts the hash over.
 */
public abstract class HashAlgorithm {
	protected int hashSize;
	protected byte[] hashValue;

	protected abstract void update(byte[] data, int offset, int length) throws CryptoException;

	protected abstract byte[] digest() throws CryptoException;

	public abstract void initialize() throws CryptoException;

	/**
	 * Hashes length bytes from offset and copies them to output when it is not null.
	 */
	public int transformBlock(byte[] input, int offset, int length, byte[] output, int outputOffset) throws CryptoException {
		update(input, offset, length);
		if (output != null) {
			System.arraycopy(input, offset, output, outputOffset, length);
		}
		return length;
	}

	/**
	 * Hashes the last bytes, keeps the result in hashValue and returns a copy of the input range.
	 */
	public byte[] transformFinalBlock(byte[] input, int offset, int length) throws CryptoException {
		update(input, offset, length);
		hashValue = digest();
		initialize();
		return ArrayUtil.copy(input, offset, length);
	}

	/**
	 * A hash of the JDK by its name ("MD5", "SHA1", ...).
	 */
	public static HashAlgorithm create(String name) throws CryptoException {
		return CryptoDigest.create(name);
	}
}
