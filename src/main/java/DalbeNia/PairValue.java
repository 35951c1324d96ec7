package DalbeNia;

/**
 * The second field of a pair.
 */
class PairValue extends FirstComponent
{
	public void encode(BerWriter out) {
		encodeTo(out);
	}
}
