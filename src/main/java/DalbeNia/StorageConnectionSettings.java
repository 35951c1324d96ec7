package DalbeNia;

/**
 * The connection settings of the Cloud Storage handler.
 */
public class StorageConnectionSettings extends ConnectionSettings {
}
