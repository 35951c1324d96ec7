package DalbeNia;

/**
 * Text that cannot be decoded in the given character set.
 */
public class EncodingException extends RuntimeException {
}
