package DalbeNia;

/**
 * A statement in the form the command reads: the table it works on (null when it names none),
 * and its SQL as toString().
 */
public interface NormalizedQuery {
	TableReference getTableRef();
}
