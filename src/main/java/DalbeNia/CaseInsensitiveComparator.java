package DalbeNia;

import java.util.Comparator;

/**
 * Orders strings without regard to case by delegating to String.CASE_INSENSITIVE_ORDER, so "abc"
 * and "ABC" compare equal.
 */
public class CaseInsensitiveComparator implements Comparator<String> 

{
	@Override
	public int compare( String s1, String s2)
	{
		return String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
	}
}
