/*
 * Wraps a JDK Mac found by algorithm name: the key given to setKey is applied in initialize, after
 * which update feeds bytes and digest finishes the code.
 */
package DalbeNia;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A keyed hash (HMAC) of the JDK (javax.crypto.Mac) under the HashAlgorithm base. The key is set
 * through CryptoProvider.setKey before initialize.
 */
public class BinaryValue extends HashAlgorithm {
	private Mac mac;
	private byte[] key;

	BinaryValue(String name) throws CryptoException {
		try {
			mac = Mac.getInstance(name);
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Unknown keyed hash '" + name + "'.", e);
		}
		// getMacLength counts bytes, so a 32-byte code gives a hashSize of 256 bits.
		hashSize = mac.getMacLength() * 8;
	}

	void setKey(byte[] value) {
		key = value;
	}

	@Override
	protected void update(byte[] data, int offset, int length) {
		mac.update(data, offset, length);
	}

	@Override
	protected byte[] digest() {
		return mac.doFinal();
	}

	@Override
	public void initialize() throws CryptoException {
		try {
			// A null key makes SecretKeySpec throw IllegalArgumentException, which is reported as
			// a CryptoException.
			mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new CryptoException("Cannot key " + mac.getAlgorithm() + ".", e);
		}
	}
}
