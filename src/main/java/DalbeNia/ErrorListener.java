package DalbeNia;

/**
 * Hears the errors a query reports and goes on past.
 */
public interface ErrorListener {
	void onError(int code, String source, String message);
}
