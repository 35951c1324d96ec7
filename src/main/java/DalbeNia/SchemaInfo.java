package DalbeNia;

/**
 * A schema as a context reports it; it declares nothing.
 */
public class SchemaInfo {
}
