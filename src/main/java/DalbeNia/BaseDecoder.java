package DalbeNia;

/**
 * A decoder over a Source.
 */
class BaseDecoder {
	protected Source source;

	public BaseDecoder(Source source) {
		this.source = source;
	}
}
