package DalbeNia;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A 64-byte block stream cipher: ChaCha20 (RFC 8439) of the JDK, with a 32-byte key, a 12-byte
 * nonce and the block counter to start from. Each prepare XORs the next 64 bytes of key stream
 * into the block, so encrypting and decrypting are the same. ChaCha20 has one mode, so the mode
 * and its parameters select nothing.
 */
class CipherEngine {
	private Cipher cipher;

	CipherEngine() {
	}

	void setup(byte[] key, byte[] iv, long counter, int mode, int modeParameters) throws CipherException {
		try {
			cipher = Cipher.getInstance("ChaCha20");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new ChaCha20ParameterSpec(iv, (int) counter));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new CipherException("Cannot set up the cipher: " + e.getMessage(), e);
		}
	}

	void prepare(byte[] block) throws CipherException {
		try {
			cipher.update(block, 0, block.length, block, 0);
		} catch (GeneralSecurityException e) {
			throw new CipherException(e.getMessage(), e);
		}
	}
}
