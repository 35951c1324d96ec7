package DalbeNia;

/**
 * The owner of a ContextSettings; it declares nothing.
 */
public class Owner {
}
