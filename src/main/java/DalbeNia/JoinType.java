package DalbeNia;

/**
 * The kind of a Join; each renders as the word before JOIN.
 */
public enum JoinType {
	INNER, LEFT, RIGHT, FULL, CROSS
}
