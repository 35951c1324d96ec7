package DalbeNia;

/**
 * An EC public point: the curve's size in bits and the unsigned big-endian coordinates.
 */
class EcKeyData {
	int keySize;
	byte[] x;
	byte[] y;

	EcKeyData(int keySize, byte[] x, byte[] y) {
		this.keySize = keySize;
		this.x = x;
		this.y = y;
	}
}
