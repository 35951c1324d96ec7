package DalbeNia;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in counter mode as zip AES entries use it: the counter is a 16-byte little-endian number
 * that starts at 1 and steps once per 16 bytes. Encrypting and decrypting are the same XOR.
 */
class AesCtrCipher {
	private Cipher aes;
	private byte[] counter = new byte[16];
	private byte[] keyStream = new byte[16];

	AesCtrCipher(byte[] key) throws GeneralSecurityException {
		aes = Cipher.getInstance("AES/ECB/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
	}

	/**
	 * XORs the key stream into buffer in place; a last part shorter than 16 bytes still takes a
	 * whole counter step.
	 */
	void process(byte[] buffer) throws GeneralSecurityException {
		for (int pos = 0; pos < buffer.length; pos += 16) {
			for (int i = 0; i < 16 && ++counter[i] == 0; i++) {
			}
			aes.doFinal(counter, 0, 16, keyStream, 0);
			for (int i = 0; i < 16 && pos + i < buffer.length; i++) {
				buffer[pos + i] ^= keyStream[i];
			}
		}
	}
}
