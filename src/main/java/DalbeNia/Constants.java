/*
 * Holds shared constants, such as one reusable empty byte array.
 */
package DalbeNia;

public class Constants {
	public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
}
