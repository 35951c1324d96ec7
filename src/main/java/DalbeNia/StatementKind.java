package DalbeNia;

/**
 * The kind of a statement, as its first keyword names it.
 */
public enum StatementKind {
	SELECT,
	INSERT,
	UPDATE,
	DELETE,
	CREATE
}
