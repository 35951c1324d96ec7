package DalbeNia;

/**
 * A value that a BerOutputSink can write.
 */
interface BerEncodable {
}
