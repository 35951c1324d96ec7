package DalbeNia;

/**
 * Wraps an int set at construction. parseInt defers to Integer.parseInt and throws
 * NumberFormatException on non-numeric text.
 */
public class IntHolder
{
	int value = 0;

	public IntHolder(int aValue)
	{
		this.value = aValue;
	}

	public int getValue()
	{
		return value;
	}

	public static int parseInt(String text) throws NumberFormatException
	{
		return(Integer.parseInt(text));
	}
}
