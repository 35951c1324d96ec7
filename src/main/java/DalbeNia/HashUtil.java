package DalbeNia;

/**
 * The finished value of a hash. DigestUtil and CryptoProvider name this same getter.
 */
public class HashUtil {
	/**
	 * A copy of the value the last transformFinalBlock left, or null before one.
	 */
	public static byte[] getHash(HashAlgorithm hash) {
		return ArrayUtil.cloneBytes(hash.hashValue);
	}
}
