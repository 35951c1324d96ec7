package DalbeNia;

/**
 * Creates and keys the keyed hashes ("hmacsha1", ...; names are not case-sensitive).
 */
public class CryptoProvider extends HashUtil {
	public static BinaryValue create(String name) throws CryptoException {
		return new BinaryValue(name);
	}

	public static void setKey(BinaryValue hash, byte[] key) {
		hash.setKey(key);
	}
}
