package DalbeNia;

/**
 * Packs numbers into byte arrays and reads them back.
 */
abstract class NumberPacker
{
	public abstract void putLong(long l, byte[] dest, int destPos, int longPos);

	public abstract long getLong(byte[] src, int srcPos, int longPos);
}
