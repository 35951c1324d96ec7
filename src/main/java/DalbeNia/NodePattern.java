package DalbeNia;

/**
 * A pattern that a syntax-tree node is matched against.
 */
public interface NodePattern {
}
