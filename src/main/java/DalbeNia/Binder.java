package DalbeNia;

/**
 * Binds values for an evaluator; the caller's own type, kept by ArgumentContext.
 */
public interface Binder {
}
