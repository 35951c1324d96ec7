package DalbeNia;

/**
 * Base of the defaults holders; it declares nothing.
 */
public class DefaultsBase {
}
