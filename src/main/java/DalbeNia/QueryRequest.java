package DalbeNia;

/**
 * The request a ResultSetSource is given; it declares nothing.
 */
public class QueryRequest {
}
