package DalbeNia;

/**
 * The first field of a pair.
 */
class PairKey extends FirstComponent
{
	public void encode(BerWriter out) {
		encodeTo(out);
	}
}
