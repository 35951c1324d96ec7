/*
 * Holds a BER SEQUENCE (tag 48) made of a key part followed by a value part. Encoding writes both
 * parts into an inner writer, closes it as a sequence and copies the bytes out. Decoding reads the
 * parts in order and stops at the first one that is not done. It then returns the offset reached
 * so far.
 */
package DalbeNia;

/**
 * Sequence of two fields.
 */
class FieldPairMessage extends AsnSequence
{
  PairKey keyPart;
  PairValue valuePart;

  public FieldPairMessage()
  {
    keyPart = new PairKey();
    valuePart = new PairValue();

    // SEQUENCE tag
    tag = 48;
  }

  @Override
  public void encode(BerWriter out) throws ConfigException
  {
    BerWriter     inner = new BerWriter();
    keyPart.encode(inner);
    valuePart.encode(inner);
    inner.closeSequence();
    out.write (inner.toByteArray());
  }

  @Override
  protected int readFields(byte [] data, int offset)
  {
    offset = keyPart.decode(data, offset);
    if (! keyPart.done){
      return offset;
    }

    offset = valuePart.decode(data, offset);
    if (! valuePart.done){
      return offset;
    }

    return skipEndOfContents(data, offset);
  }
}
