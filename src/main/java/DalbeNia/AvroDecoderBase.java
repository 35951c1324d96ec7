/*
 * Declares an empty abstract base type for decoders in this package.
 */
package DalbeNia;

abstract class AvroDecoderBase {

}
