package DalbeNia;

/**
 * The second field of a pair.
 */
class PairValue extends AnyTypeField
{
	public void encode(BerWriter out) {
		encodeTo(out);
	}
}
