package DalbeNia;

/**
 * The same hash base as HashAlgorithm, with its two hooks named updateBlock and digestFinal.
 */
public abstract class CryptoDigest extends HashAlgorithm {

	protected abstract void updateBlock(byte[] data, int offset, int length) throws CryptoException;

	protected abstract byte[] digestFinal() throws CryptoException;

	@Override
	protected final void update(byte[] data, int offset, int length) throws CryptoException {
		updateBlock(data, offset, length);
	}

	@Override
	protected final byte[] digest() throws CryptoException {
		return digestFinal();
	}

	public static CryptoDigest create(String name) throws CryptoException {
		return new MessageDigestHash(name);
	}
}
