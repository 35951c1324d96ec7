package DalbeNia;

/**
 * The encoder as the sequences use it.
 */
class BerWriter extends BerEncoder {
	/**
	 * Wraps what was written in a SEQUENCE (0x30).
	 */
	public void closeSequence() {
		wrapWithTag(0x30);
	}
}
