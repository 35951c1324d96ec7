package DalbeNia;

/**
 * The kinds of objects MetadataCache holds.
 */
public enum ObjectType {
	Tables, Views, Procedures
}
