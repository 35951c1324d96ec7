package DalbeNia;

/**
 * One row of a JsonSchemaParser, over a handle of its own.
 */
public class ResultRow extends HandleItemInfo {
	public ResultRow() {
		super(new FieldHandle());
	}
}
