package DalbeNia;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One AES block at a time, handing on to the JDK. expandKey keeps the key itself in the
 * round-key array (its length in bytes, then its bytes four to a word); the table array is not
 * needed for that and stays as given.
 */
class AesCore {
	private static final Map<int[], Cipher[]> ciphers = Collections.synchronizedMap(new WeakHashMap<int[], Cipher[]>());

	static void expandKey(byte[] key, int[] roundKeys, int[] table) {
		roundKeys[0] = key.length;
		for (int i = 0; i < key.length; i++) {
			roundKeys[1 + i / 4] |= (key[i] & 0xff) << (24 - 8 * (i % 4));
		}
		ciphers.remove(roundKeys);
	}

	static void encryptBlock(byte[] block, int[] roundKeys, int[] table) throws GeneralSecurityException {
		cipher(roundKeys)[0].doFinal(block, 0, 16, block, 0);
	}

	static void decryptBlock(byte[] block, int[] roundKeys, int[] table) throws GeneralSecurityException {
		cipher(roundKeys)[1].doFinal(block, 0, 16, block, 0);
	}

	private static Cipher[] cipher(int[] roundKeys) throws GeneralSecurityException {
		Cipher[] pair = ciphers.get(roundKeys);
		if (pair == null) {
			byte[] key = new byte[roundKeys[0]];
			for (int i = 0; i < key.length; i++) {
				key[i] = (byte) (roundKeys[1 + i / 4] >>> (24 - 8 * (i % 4)));
			}
			SecretKeySpec spec = new SecretKeySpec(key, "AES");
			pair = new Cipher[] { Cipher.getInstance("AES/ECB/NoPadding"), Cipher.getInstance("AES/ECB/NoPadding") };
			pair[0].init(Cipher.ENCRYPT_MODE, spec);
			pair[1].init(Cipher.DECRYPT_MODE, spec);
			ciphers.put(roundKeys, pair);
		}
		return pair;
	}
}
