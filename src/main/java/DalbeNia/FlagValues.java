/*
 * Two int flags, 1 and 2, which occupy separate bits.
 */
package DalbeNia;

public class FlagValues
{
   public static final int FLAG_ONE = 1;
   public static final int FLAG_TWO = 2;
}
