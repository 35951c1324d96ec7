/*
 * Holds an argument list with its values, plus a binder and an evaluator. evaluate passes the text
 * and this context to the evaluator, so setEvaluator must be called first.
 */
package DalbeNia;

class ArgumentContext
{
	protected Argument[] arguments;

	protected Object[] values;

	private Binder binder;

	private Evaluator evaluator;

	public ArgumentContext(Argument[] arguments, Object[] values)
	{
		this.arguments = arguments;
		this.values = values;
	}

	public void setBinder(Binder binder)
	{
		this.binder = binder;
	}

	public Binder getBinder()
	{
		return binder;
	}

	public void setEvaluator(Evaluator evaluator)
	{
		this.evaluator = evaluator;
	}

	public Argument[] getArguments()
	{
		return arguments;
	}

	public Object evaluate(String text) throws Exception
	{
		return evaluator.evaluate(text, this);
	}
}
