package DalbeNia;

/**
 * The sizes that go with an AES key size of 128, 192 or 256 bits in a zip AES entry.
 */
class AesKeyStrength {
	private int keySize;

	AesKeyStrength(int keySize) {
		if (keySize != 128 && keySize != 192 && keySize != 256) {
			throw new IllegalArgumentException("AES key size must be 128, 192 or 256, not " + keySize + ".");
		}
		this.keySize = keySize;
	}

	int getKeyLength() {
		return keySize / 8;
	}

	int getSaltLength() {
		return keySize / 16;
	}

	/**
	 * The strength code of the entry's extra field: 1, 2 or 3.
	 */
	int getCode() {
		return keySize / 64 - 1;
	}
}
