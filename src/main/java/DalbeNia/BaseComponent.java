package DalbeNia;

/**
 * Base of the components; it declares nothing.
 */
public class BaseComponent {
}
