package DalbeNia;

/**
 * An input or output channel of a context; it declares nothing.
 */
public class DataChannel {
}
