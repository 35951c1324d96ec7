package DalbeNia;

/**
 * BigQuery refused a call because a rate limit was exceeded (reason "rateLimitExceeded").
 */
public class RateLimitException extends CoreException {
	public RateLimitException(String code, String message) {
		super(code, message);
	}
}
