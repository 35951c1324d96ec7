package DalbeNia;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The keys of a zip AES entry: PBKDF2 with HMAC-SHA1 and 1000 rounds over the password and salt
 * gives the encryption key, the authentication key and the 2-byte password verifier. Without a
 * salt, generate makes a random one.
 */
class AesKeyDerivation {
	private byte[] salt;
	private byte[] encryptionKey;
	private byte[] authenticationKey;
	private byte[] passwordVerifier;

	AesKeyDerivation() {
		this(null);
	}

	/**
	 * The salt of an entry being read, or null for a new random salt.
	 */
	AesKeyDerivation(byte[] salt) {
		this.salt = salt;
	}

	void generate(byte[] password, AesKeyStrength strength) throws GeneralSecurityException {
		int keyLength = strength.getKeyLength();
		if (salt == null) {
			salt = new byte[strength.getSaltLength()];
			new SecureRandom().nextBytes(salt);
		}
		byte[] derived = pbkdf2(password, salt, 1000, 2 * keyLength + 2);
		encryptionKey = ArrayUtil.copy(derived, 0, keyLength);
		authenticationKey = ArrayUtil.copy(derived, keyLength, keyLength);
		passwordVerifier = ArrayUtil.copy(derived, 2 * keyLength, 2);
	}

	// PBKDF2 (RFC 8018) over the password bytes as given.
	private static byte[] pbkdf2(byte[] password, byte[] salt, int rounds, int length) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(password.length == 0 ? new byte[1] : password, "HmacSHA1"));
		byte[] result = new byte[length];
		for (int block = 1, done = 0; done < length; block++) {
			mac.update(salt);
			byte[] u = mac.doFinal(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
			byte[] t = u.clone();
			for (int i = 1; i < rounds; i++) {
				u = mac.doFinal(u);
				for (int j = 0; j < t.length; j++) {
					t[j] ^= u[j];
				}
			}
			int n = Math.min(t.length, length - done);
			System.arraycopy(t, 0, result, done, n);
			done += n;
		}
		return result;
	}

	byte[] getSalt() {
		return salt;
	}

	byte[] getEncryptionKey() {
		return encryptionKey;
	}

	byte[] getAuthenticationKey() {
		return authenticationKey;
	}

	byte[] getPasswordVerifier() {
		return passwordVerifier;
	}
}
