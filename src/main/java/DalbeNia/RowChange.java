package DalbeNia;

/**
 * One change to the engine's rows: before is the row replaced (null for a new row), after the
 * row as it is now.
 */
public class RowChange {
	public Object before;
	public BufferedRow after;

	public RowChange(Object before, BufferedRow after) {
		this.before = before;
		this.after = after;
	}
}
