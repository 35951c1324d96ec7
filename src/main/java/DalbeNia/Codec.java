package DalbeNia;

/**
 * A codec that CodecSelector hands out.
 */
interface Codec {
}
