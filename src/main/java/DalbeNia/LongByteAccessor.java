package DalbeNia;

//utility class to handle packing and unpacking of data
class LongByteAccessor extends NumberPacker
{
	/**
	 * The parameter order differs between putLong and getLong; both pass their arguments to
	 * ArrayUtil in the order received.
	 */
	@Override
	public void putLong(long l, byte[] dest, int destPos, int longPos)
	{
		ArrayUtil.writeLong(l, dest, destPos, longPos);
	}
	
	@Override
	public long getLong(byte[] src, int srcPos, int longPos)
	{
		return(ArrayUtil.readLong(src, srcPos, longPos));
	}
}
