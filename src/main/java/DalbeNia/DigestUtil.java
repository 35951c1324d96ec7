package DalbeNia;

/**
 * HashUtil under the name the CryptoDigest code uses.
 */
public class DigestUtil extends HashUtil {
}
