package DalbeNia;

/**
 * A listing entry of the Cloud Storage handler.
 */
public class StorageResultSettings extends ResultSettings {
}
