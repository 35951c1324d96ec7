package DalbeNia;

/**
 * A failure of the ArchiveEngine. It is unchecked: ArchiveSession catches it around calls that
 * do not declare it.
 */
public class EngineException extends RuntimeException {
	public EngineException(String message) {
		super(message);
	}
}
