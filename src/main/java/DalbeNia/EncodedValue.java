package DalbeNia;

/**
 * One encoded BER value: tag, length and content.
 */
class EncodedValue {
	byte[] bytes;

	public EncodedValue(byte[] bytes) {
		this.bytes = bytes;
	}
}
