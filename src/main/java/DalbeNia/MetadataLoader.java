package DalbeNia;

/**
 * A command the engine runs against a loader context: it reads the request values from the
 * context and commits its result items to it.
 */
public interface MetadataLoader {
	String getOperationName();

	void execute(ConnectionProperties context) throws CoreException;
}
