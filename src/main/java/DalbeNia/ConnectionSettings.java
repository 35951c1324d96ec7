package DalbeNia;

/**
 * The settings of a connection.
 */
public class ConnectionSettings {
}
