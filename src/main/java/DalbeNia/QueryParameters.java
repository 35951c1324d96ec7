package DalbeNia;

/**
 * The parameter values the engine binds to a statement; the command hands them on to the
 * statement's translation.
 */
public class QueryParameters {
}
