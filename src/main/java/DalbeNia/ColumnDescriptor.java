package DalbeNia;

/**
 * A column a ResultSetSource is given; it declares nothing.
 */
public class ColumnDescriptor {
}
