package DalbeNia;

/**
 * The first field of a pair.
 */
class PairKey extends AnyTypeField
{
	public void encode(BerWriter out) {
		encodeTo(out);
	}
}
