package DalbeNia;

/**
 * A field of a binary record: advance moves past it and marks it consumed.
 */
abstract class BinaryField
{
	int length; //bytes the field takes
	boolean consumed = false;

	protected abstract int advance(byte[] data, int offSet);
}
