package DalbeNia;

/**
 * A constructed value whose fields a subclass reads (readFields) and writes (encode).
 * Its tag is the tag the decoder expects.
 */
abstract class AsnSequence extends BerDecoder
{
	int tag;

	public abstract void encode(BerWriter out) throws ConfigException;

	protected abstract int readFields(byte[] data, int offset);

	@Override
	protected int decodeContent(byte[] data, int offset) {
		return readFields(data, offset);
	}

	@Override
	protected void checkTag() throws ZlibException {
		expectedTag = tag;
		super.checkTag();
	}

	@Override
	public void encodeTo(BerEncoder encoder) throws ZlibException {
		BerWriter out = new BerWriter();
		encode(out);
		encoder.write(out.toByteArray());
	}
}
