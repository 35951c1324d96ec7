package DalbeNia;

/**
 * Base of the command implementations; it declares nothing.
 */
public class AbstractCommand {
}
