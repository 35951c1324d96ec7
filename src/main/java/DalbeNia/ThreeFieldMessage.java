/*
 * Holds a BER SEQUENCE (tag 48) of three components. The default constructor sizes the third
 * component with 128. The driver constructor builds it around the driver and sizes it with 160.
 * encodeTo writes all three into a temporary encoder, wraps them in the sequence tag and copies
 * the bytes out. decodeContent reads the components in order and stops at the first one not done,
 * returning its offset.
 */
package DalbeNia;

/**
 * Sequence of three fields.
 */
class ThreeFieldMessage extends BerDecoder
{
  AnyTypeField firstField = new AnyTypeField();
  SecondComponent secondField = new SecondComponent();
  ThirdComponent thirdField;

  public ThreeFieldMessage()
  {
    // SEQUENCE tag
    expectedTag = 48;
    thirdField = new ThirdComponent();
    thirdField.setSize(128);
  }

  public ThreeFieldMessage(ByteChunkConsumer driver)
  {
    expectedTag = 48;
    thirdField = new ThirdComponent(driver);
    thirdField.setSize(160);
  }

  @Override
  public void encodeTo(BerEncoder out) throws ZlibException
  {
    BerEncoder  temp = new BerEncoder();

    firstField.encodeTo(temp);
    secondField.encodeTo(temp);
    thirdField.encodeTo(temp);

    temp.wrapWithTag(expectedTag);

    out.write (temp.toByteArray());
  }

  @Override
  protected int decodeContent(byte [] data, int offset)
  {
    offset = firstField.decode(data, offset);
    if (! firstField.done){
      return offset;
    }
    offset = secondField.decode(data, offset);
    if (! secondField.done){
      return offset;
    }
    offset = thirdField.decode(data, offset);
    if (! thirdField.done){
      return offset;
    }

    return skipEndOfContents(data, offset);
  }
}
