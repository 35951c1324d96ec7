package DalbeNia;

/**
 * One step run on a payload in a context.
 */
public interface Handler {
	void process(Context ctx, Payload payload) throws Exception;
}
