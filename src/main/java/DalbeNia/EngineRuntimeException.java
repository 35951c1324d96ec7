package DalbeNia;

/**
 * An EngineException as ArchiveSession passes it on; its message is the engine's.
 */
public class EngineRuntimeException extends RuntimeException {
	public EngineRuntimeException(EngineException cause) {
		super(cause.getMessage(), cause);
	}
}
