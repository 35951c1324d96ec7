/*
 * Returns Size12Codec only when cipher is -2, -3 or -4 and bsize is 12; every other pair gets the
 * shared defaultCodec.
 */
package DalbeNia;

class CodecSelector {
	
	public static Codec defaultCodec = new DefaultCodec();

	public static Codec selectCodec(int cipher, int bsize) throws Exception {
	    switch (cipher) {
			case -4:
			case -3:
			case -2:
				if (bsize == 12) { 
                    return new Size12Codec();
				}
				return defaultCodec;
			default:
                return defaultCodec;
		}
	}
}
