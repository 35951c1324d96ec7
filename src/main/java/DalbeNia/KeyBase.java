package DalbeNia;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

/**
 * Base of the keys read from and written in SSH form. An EC key is its curve and its point; the
 * point goes as 04, X, Y with each coordinate the curve's size in bytes (RFC 5656).
 */
abstract class KeyBase {
	ECParameterSpec curve;
	EcKeyData keyData;

	String toText(byte[] value) {
		return new String(value, StandardCharsets.UTF_8);
	}

	/**
	 * The curve of an SSH curve name (nistp256, nistp384, nistp521).
	 */
	ECParameterSpec curveFor(String sshId) {
		int i = PlatformUtil.indexOf(EcCurves.SSH_NAMES, sshId);
		if (i < 0) {
			throw new IllegalArgumentException("Unsupported curve '" + sshId + "'.");
		}
		try {
			AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
			params.init(new ECGenParameterSpec(EcCurves.NAMES[i]));
			return params.getParameterSpec(ECParameterSpec.class);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * The point of an encoded key on the named curve; fails unless it is 04, X, Y of the curve's
	 * size.
	 */
	EcKeyData decodeKey(byte[] q, String sshId) {
		int bits = keySize(curveFor(sshId));
		int n = (bits + 7) / 8;
		if (q.length != 1 + 2 * n || q[0] != 4) {
			throw new IllegalArgumentException("Not an uncompressed point of " + bits + " bits.");
		}
		return new EcKeyData(bits, ArrayUtil.copy(q, 1, n), ArrayUtil.copy(q, 1 + n, n));
	}

	/**
	 * A public key read in the clear holds nothing to check a password against.
	 */
	void checkPassword(String password) {
	}

	static int keySize(ECParameterSpec params) {
		return params.getCurve().getField().getFieldSize();
	}

	/**
	 * The SSH name of a curve given by the JDK's name.
	 */
	static String sshIdentifier(String curveName) {
		int i = PlatformUtil.indexOf(EcCurves.NAMES, curveName);
		if (i < 0) {
			throw new IllegalArgumentException("Unsupported curve '" + curveName + "'.");
		}
		return EcCurves.SSH_NAMES[i];
	}

	static byte[] encodePoint(byte[] x, byte[] y, int bits) {
		int n = (bits + 7) / 8;
		byte[] point = new byte[1 + 2 * n];
		point[0] = 4;
		fit(x, point, 1, n);
		fit(y, point, 1 + n, n);
		return point;
	}

	// Right-aligns value in n bytes at offset, dropping leading zeros that do not fit.
	private static void fit(byte[] value, byte[] target, int offset, int n) {
		int skip = Math.max(0, value.length - n);
		System.arraycopy(value, skip, target, offset + n - (value.length - skip), value.length - skip);
	}

	/**
	 * The unsigned big-endian bytes of a non-negative number.
	 */
	static byte[] toBytes(BigInteger value) {
		byte[] bytes = value.toByteArray();
		return bytes.length > 1 && bytes[0] == 0 ? ArrayUtil.copy(bytes, 1, bytes.length - 1) : bytes;
	}
}
