package DalbeNia;

/**
 * The codec for block size 12.
 */
class Size12Codec extends BaseCodec {
}
