package DalbeNia;

/**
 * Receives text as a ByteTextDecoder decodes it.
 */
public interface DecodedTextListener {
	void onDecodedText(char[] chars, int offset, int count) throws Exception;
}
