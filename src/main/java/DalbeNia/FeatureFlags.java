package DalbeNia;

/**
 * The behavior bits the host hands in (the "behavior" attribute) that say what it cannot do. A
 * host that cannot take rows paged from a stream sets NO_STREAM_PAGING, which turns the Storage
 * API reads off.
 */
public class FeatureFlags {
	public static final int NO_STREAM_PAGING = 1;

	public static boolean isUnsupported(int behavior) {
		return (behavior & NO_STREAM_PAGING) != 0;
	}
}
