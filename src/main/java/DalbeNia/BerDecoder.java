package DalbeNia;

//extended ber decoder to allow either a value of any asn type or just bytes value

class BerDecoder {
	public final static int mismatchErrorCode = 222;
	
	/**
	 * The tag is compared with bit 0x20 masked off on both sides (see checkTag).
	 */
	int expectedTag = 5;
	byte[] data = new byte[0];
	boolean lengthCheck = true;
	boolean valid = true;
	
	/**
	 * These fields persist between calls, so decodeFrom can be called again on a longer payload
	 * and resume where it stopped.
	 */
	int headerLength = 0; //number of bytes in header
	int tagByte = 0;
	int contentLength = 0;
	boolean indefinite = false; //indefinite length, content ends with 00 00
	boolean headerRead = false;
	boolean done = false;
	
	/**
	 * Sets the acceptable tag and clears prior one
	 * Note: the bit6 is ignored (see checkTag), both could be compounded or primitive
	 * so for instance use 4 (BYTES) to accept both 0x04 (primitive) and 0x24 (constructed)
	 * @param expTag
	 */
	public void setExpectedTag(int expTag) {
		expectedTag = expTag;	
	}
	
	public void setLengthCheck(boolean lengthCheck) {
		this.lengthCheck = lengthCheck;
	}
	
	/**
	 * Sets valid value
	 * @param valid
	 */
	public void setValid(boolean valid) {
		this.valid = valid;		
	}

	/**
	 * Checks if decoder is in valid state
	 */
	public boolean isValid() {
		return valid;
	}
	
	
	public void encodeTo(BerEncoder encoder) 
	throws ZlibException
	{
		encoder.writeBytes(data, expectedTag);	
	}
	
	public void decode(byte[] payload)
	throws ZlibException
	{
		// Fails with 447 when the payload ends before the value is complete.
		decodeFrom(payload, 0);
		if (!done)
			throw (new ZlibException(447, "No more data.")) ;
	}

	public int decodeFrom(byte[] payload, int bodyStart)
	throws ZlibException
	{
		// Once done, nothing more is consumed.
		if (done)
			return bodyStart;
		
		if (!headerRead) 
		{
			bodyStart = readHeader(payload, bodyStart);
			
			// Incomplete header: the offset comes back unchanged so the caller can retry with more
			// bytes.
			if (!headerRead)
				return bodyStart; //need to accumulate more data
			
			// A definite zero length finishes here, with no tag check and no onDecoded call.
			if (!indefinite && contentLength == 0) {
				done = true;
				return bodyStart;
			}
			
			//check if proper tag and deny with fail else continue with read
			if (lengthCheck)
				checkTag();
				
		}
		int bodyEnd = decodeContent(payload, bodyStart);
		if (done)
			onDecoded();		
		return bodyEnd;
	}
	
	protected int decodeContent(byte[] payload, int bodyStart) 
	{
		if (indefinite)
			throw (new ZlibException(702, "Not implemented.")) ;
		// Content not fully present: headerRead stays true, so the next call must pass the offset
		// just after the header.
		if (!headerRead || bodyStart + contentLength > payload.length)
			return bodyStart;
		data = ArrayUtil.subArray(payload, bodyStart, contentLength);
		int nextOffset = bodyStart + contentLength;	
		done = true;
		return skipEndOfContents(payload, nextOffset);
	}
	

	protected void onDecoded() {
	}
	
	
	/**
	 * Reads tag and length
	 * @param payload
	 * @param bodyStart
	 * @return offset after the header, or an earlier offset if not enough data
	 */
	public int readHeader(byte[] payload, int bodyStart)
	{
		if (payload.length - bodyStart < 2)
			return bodyStart; //need more data
		
		tagByte = readUnsignedByte(payload, bodyStart++);

		int headerEnd = 1;
		if ((tagByte & 0x1F) == 0x1F) //high tag number form, not supported
			throw (new ZlibException(305, "Unsupported version.")) ;
		
		int lengthByte = readUnsignedByte(payload, bodyStart++);
		headerEnd++;
		// Tag and length bytes that are both zero, ignoring bit 0x20, mark end of contents.
		done = (tagByte & (~0x20)) == 0 && (lengthByte & (~0x20)) == 0; //end of contents: 0 tag and 0 length
		if (done) {
			return bodyStart;
		}
		
		if ((lengthByte & 0x80) > 0) //size of bytes to follow
		{
			// Long form: the low 7 bits count the length bytes. Example: 0x82 0x01 0x00 gives 2
			// length bytes and length 256.
			byte numBytesSize = (byte)(lengthByte & ~0x80); //remove high bit
			indefinite = numBytesSize == 0;
			if (indefinite) { //indefinite, wait for 0 0
				headerRead = true;
				return bodyStart;
			}
			
			// More than 4 length bytes cannot fit in an int.
			if (numBytesSize > 4)
				throw (new ZlibException(446, "Error decoding.")) ;			
			
			contentLength = 0;	
			// Steps back to the tag byte so the whole header is read again once more data arrives.
			if (bodyStart + numBytesSize > payload.length)
				return bodyStart - 2; //need more data
			
			int k = 0;
			for (k = 0; k < numBytesSize; k++) {
				contentLength = (contentLength << 8)
				| readUnsignedByte(payload, bodyStart++);
				headerEnd++;
			}
			
		} else { //short form, length is in this byte
			contentLength = lengthByte;
		}
		headerRead = true;
		// Tag byte + length byte + extra length bytes. Example: 04 82 01 00 gives 4.
		headerLength = headerEnd;
		return bodyStart; //length completed
	}
	
	protected int readUnsignedByte(byte[] payload, int bodyStart)
	{
		// Java bytes are signed, so the mask keeps values in 0..255.
		return payload[bodyStart] & 0xFF;
	}


	public byte[] getBytes() {
		return decodeValue().bytes;
	}

	public EncodedValue decodeValue()
	throws ZlibException
	{
		BerEncoder encoder = new BerEncoder();
		encodeTo(encoder);
		return encoder.toEncodedValue();
	}
	
	/**
	 * Checks that the tag read matches the expected tag
	 * @throws ZlibException
	 */
	protected void checkTag()
	throws ZlibException
	{
		//some variation on tag byte, e.g. 0x30 or 0x32 (depending whether is primitive or recursive)
		int foundTag = tagByte & (~0x20);
		// Masking the constructed bit lets 0x04 match both 0x04 and 0x24.
		int wantedTag = expectedTag & (~0x20);
		if (foundTag != wantedTag)
			throw (new ZlibException(mismatchErrorCode, "ASN type mismatch. Expected: " + expectedTag + " Found: " + tagByte));
	}

	/**
	 * Adopts the tag just read, so encodeTo writes back the same tag.
	 */
	public void acceptTag() {
		this.expectedTag = tagByte;
	}
	
	/**
	 * 1) check for indefinite end of contents 00 00 (null followed by null)
	 * 2) set done flag
	 * @param payload
	 * @param bodyStart
	 */
	public int skipEndOfContents(byte[] payload, int bodyStart) {
		if (indefinite) {
			// Both end-of-contents bytes must be present and zero, or decoding fails with 446.
			if (bodyStart + 1 >= payload.length)
				return bodyStart; //need more data
			if (readUnsignedByte(payload, bodyStart) != 0) //on null
				throw (new ZlibException(446, "Error decoding.")) ;
			bodyStart++;
			if (readUnsignedByte(payload, bodyStart) != 0) //on null
				throw (new ZlibException(446, "Error decoding.")) ;
			bodyStart++;
		}
		done = true;
		return bodyStart;
	}
	
	
	
}
