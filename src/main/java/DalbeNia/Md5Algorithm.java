/*
 * Gets MD5 from the JDK by name through MessageDigestHash; hashSize becomes 128.
 */
package DalbeNia;

/**
 * MD5 (128 bits).
 */
class Md5Algorithm extends MessageDigestHash {
	Md5Algorithm() throws CryptoException {
		super("MD5");
	}
}
