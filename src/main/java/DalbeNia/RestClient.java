package DalbeNia;

/**
 * HttpExecutor under the name the job commands use.
 */
public class RestClient extends HttpExecutor {
}
