package DalbeNia;

/**
 * The origin of a StreamDecoder's compressed bytes; it is handed on to CompressedInput.
 */
interface DecoderSource {
}
