package DalbeNia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base of the SHA-512 family: eight 64-bit state words and an output of digestBits (512, 384,
 * 256 or 224). The hashing hands on to the JDK's digest of that size; state holds the initial
 * words that a subclass's reset loads for it.
 */
public abstract class LongWordDigest {
	protected int digestBits = 512;
	protected long[] state = new long[8];
	private MessageDigest md = null;

	/**
	 * Loads the SHA-512 initial words and drops any data hashed so far.
	 */
	public void reset() {
		state[0] = 0x6a09e667f3bcc908L;
		state[1] = 0xbb67ae8584caa73bL;
		state[2] = 0x3c6ef372fe94f82bL;
		state[3] = 0xa54ff53a5f1d36f1L;
		state[4] = 0x510e527fade682d1L;
		state[5] = 0x9b05688c2b3e6c1fL;
		state[6] = 0x1f83d9abfb41bd6bL;
		state[7] = 0x5be0cd19137e2179L;
		md = null;
	}

	private MessageDigest engine() {
		if (md == null) {
			try {
				md = MessageDigest.getInstance(digestBits == 512 || digestBits == 384 ? "SHA-" + digestBits : "SHA-512/" + digestBits);
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		return md;
	}

	public void update(byte[] data, int offset, int length) {
		engine().update(data, offset, length);
	}

	/**
	 * The digest of the data so far; the digest then starts over.
	 */
	public byte[] digest() {
		byte[] result = engine().digest();
		reset();
		return result;
	}

	/**
	 * Copies the size, state and data hashed so far into target.
	 */
	protected void copyTo(LongWordDigest target) throws CloneNotSupportedException {
		target.digestBits = digestBits;
		target.state = state.clone();
		target.md = md == null ? null : (MessageDigest) md.clone();
	}
}
