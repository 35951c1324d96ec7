package DalbeNia;

/**
 * The NodeList of a pattern's subexpressions.
 */
public class ItemList<T> extends NodeList<T> {
}
