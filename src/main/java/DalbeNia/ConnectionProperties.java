package DalbeNia;

/**
 * The context the engine hands to a loader.
 */
public class ConnectionProperties {
}
