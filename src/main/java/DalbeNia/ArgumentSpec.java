package DalbeNia;

/**
 * Describes a stream a context opens; it declares nothing.
 */
public class ArgumentSpec {
}
