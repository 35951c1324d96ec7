package DalbeNia;

/**
 * HttpRequest under the name the job commands use.
 */
public class RestRequest extends HttpRequest {
	public RestRequest(ItemInfo settings) {
		super(settings);
	}
}
