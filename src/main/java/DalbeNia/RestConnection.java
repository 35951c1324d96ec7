package DalbeNia;

/**
 * HttpConnection under the name the job commands use.
 */
public class RestConnection extends HttpConnection {
	public RestConnection(HttpRequest request) {
		super(request);
	}
}
