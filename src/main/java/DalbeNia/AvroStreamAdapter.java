/*
 * Passes a Source to the BaseDecoder constructor without adding behavior.
 */
package DalbeNia;

class AvroStreamAdapter extends BaseDecoder {

	public AvroStreamAdapter(Source source) {
		super(source);
	}

}
