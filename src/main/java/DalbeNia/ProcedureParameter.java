package DalbeNia;

/**
 * A parameter of a stored procedure: one metadata row; its details are attributes.
 */
public class ProcedureParameter extends Argument {
	public ProcedureParameter(String name) {
		super(name);
	}
}
