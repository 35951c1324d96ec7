/*
 * Copies an object array's elements, in order, into a new growable Vector.
 */
package DalbeNia;

import java.util.Arrays;
import java.util.Vector;

/**
 * Array conversions.
 */
public class ArrayHelper {
	public static Vector<Object> toVector(Object[] values) {
		return new Vector<Object>(Arrays.asList(values));
	}
}
