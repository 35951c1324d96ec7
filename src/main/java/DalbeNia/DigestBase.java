package DalbeNia;

import java.security.MessageDigest;

/**
 * Digest helpers over a JDK MessageDigest.
 */
abstract class DigestBase {
	/**
	 * The digest of data, from a fresh start.
	 */
	protected byte[] hash(MessageDigest md, byte[] data) {
		md.reset();
		return md.digest(data);
	}

	/**
	 * The digest of seed followed by data, from a fresh start.
	 */
	protected byte[] hashWithSeed(MessageDigest md, byte[] seed, byte[] data) {
		md.reset();
		md.update(seed);
		return md.digest(data);
	}
}
