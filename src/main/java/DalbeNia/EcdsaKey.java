/*
 * Reads an ECDSA key from a KeyBuffer as a curve-name block followed by the key bytes, then checks
 * the password. The static writers emit the key type "ecdsa-sha2-" plus the curve identifier, the
 * identifier alone, and the encoded point.
 */
package DalbeNia;

import java.security.interfaces.ECPublicKey;

class EcdsaKey extends KeyBase {
	
	public EcdsaKey(KeyBuffer buf, String password) {
		// read the curve name
		String curveName = null;
		// Any failure reading either part is reported as error 280, an incorrect password.
		try {
			curveName = toText(buf.readBlock());
		} catch (Exception e) {
			throw new ZlibException(280,
					"Error decoding key: password was incorrect.");
		}
		curve = curveFor(curveName);

		try {
			keyData = decodeKey(buf.readBytes(), curveName);
		} catch (Exception e) {
			throw new ZlibException(280,
					"Error decoding key: password was incorrect.");
		}
		// Runs only after the curve and key data have both decoded.
		checkPassword(password);
	}
	public static void writePublicKey(ECPublicKey key, KeyBuffer buf) {
		// A null key or buffer writes nothing.
		if ((key == null) || (buf == null)) {
			return;
		}
		// The key size, taken from the curve parameters, selects the curve name.
		int keysize = keySize(key.getParams());
		String identifier = sshIdentifier(EcCurves.nameForSize(keysize));
		buf.writeString("ecdsa-sha2-" + identifier);
		buf.writeString(identifier);
		buf.writeBytes(encodePoint(
				toBytes(key.getW().getAffineX()),
				toBytes(key.getW().getAffineY()),
				keysize
				));
	}
	public static void writeKey(EcKeyData key, KeyBuffer buf) {
		if ((key == null) || (buf == null)) {
			return;
		}
		String identifier = sshIdentifier(EcCurves.nameForSize(key.keySize));
		buf.writeString("ecdsa-sha2-" + identifier);
		buf.writeString(identifier);
		buf.writeBytes(encodePoint(key.x, key.y, key.keySize));
	}
}
