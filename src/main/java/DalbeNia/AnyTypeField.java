package DalbeNia;

/**
 * A field of a sequence: a value of any ASN type, written back with the tag it was read with.
 */
class AnyTypeField extends BerDecoder
{
	public AnyTypeField() {
		lengthCheck = false;
	}

	public int decode(byte[] data, int offset) {
		offset = decodeFrom(data, offset);
		if (done)
			acceptTag();
		return offset;
	}
}
