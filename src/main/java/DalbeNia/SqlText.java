package DalbeNia;

/**
 * A part of a statement kept as the SQL text it was written in, such as a WHERE condition or a
 * computed column.
 */
public class SqlText extends Condition {
	private String text;

	public SqlText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
