package DalbeNia;

/**
 * What a Handler runs in; the caller's own type.
 */
public interface Context {
}
