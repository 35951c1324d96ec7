package DalbeNia;

/**
 * The connector's configuration as the engine hands it to a file system.
 */
public class ConnectorConfig {
}
