package DalbeNia;

/**
 * The connection a metadata cache belongs to; it declares nothing.
 */
public interface ConnectionHandle {
}
