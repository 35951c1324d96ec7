package DalbeNia;

/**
 * A query handed to a QueryRewriter: a parsed statement or a metadata query.
 */
public abstract class SqlQuery {
}
