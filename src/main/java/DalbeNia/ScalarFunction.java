package DalbeNia;

/**
 * A SQL function that returns one value for each call; see FunctionBase.
 */
public abstract class ScalarFunction extends FunctionBase {
	public ScalarFunction(String name, int sqlType, int minArgs, int maxArgs) {
		super(name, sqlType, minArgs, maxArgs);
	}
}
