package DalbeNia;

/**
 * A context whose rows can also be handed to the engine as row changes.
 */
public interface RowOutputContext {
	RowQueue getRowQueue();
}
