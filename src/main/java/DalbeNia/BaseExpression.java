package DalbeNia;

/**
 * Marker type of the expressions; it declares nothing.
 */
public interface BaseExpression {
}
