package DalbeNia;

/**
 * Marker type of the actions; it declares nothing.
 */
public interface Action {
}
