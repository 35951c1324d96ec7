package DalbeNia;

/**
 * The NIST curves that SSH names: size in bits, the JDK's name and the SSH name.
 */
class EcCurves {
	static final int[] SIZES = { 256, 384, 521 };
	static final String[] NAMES = { "secp256r1", "secp384r1", "secp521r1" };
	static final String[] SSH_NAMES = { "nistp256", "nistp384", "nistp521" };

	/**
	 * The JDK's name of the curve of that size, or null.
	 */
	static String nameForSize(int bits) {
		for (int i = 0; i < SIZES.length; i++) {
			if (SIZES[i] == bits) {
				return NAMES[i];
			}
		}
		return null;
	}
}
