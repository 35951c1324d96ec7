package DalbeNia;

/**
 * The context of a function call under the name part of the files use; see EvaluationContext.
 */
public class FunctionContext extends EvaluationContext {
	public FunctionContext(QueryContext queryContext) {
		super(queryContext);
	}
}
