/*
 * Wraps a JDK MessageDigest looked up by name: updateBlock feeds bytes to it, digestFinal finishes
 * the hash (which also resets the engine), and initialize drops any data fed so far.
 */
package DalbeNia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A hash of the JDK (java.security.MessageDigest) under the CryptoDigest base.
 */
class MessageDigestHash extends CryptoDigest {
	private MessageDigest md;

	MessageDigestHash(String name) throws CryptoException {
		try {
			md = MessageDigest.getInstance(name);
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException("Unknown hash algorithm '" + name + "'.", e);
		}
		// hashSize is kept in bits, so MD5's 16-byte digest gives 128.
		hashSize = md.getDigestLength() * 8;
	}

	@Override
	protected void updateBlock(byte[] data, int offset, int length) {
		md.update(data, offset, length);
	}

	@Override
	protected byte[] digestFinal() {
		return md.digest();
	}

	@Override
	public void initialize() {
		md.reset();
	}
}
