package DalbeNia;

/**
 * A variable of generated code, written bare where a quoted value would go.
 */
public class VariableRef {
	public String name;
}
