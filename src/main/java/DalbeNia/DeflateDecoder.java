/*
 * StreamDecoder that inflates input into output through a state machine. State 0 waits for input
 * and STATE_DECODING copies inflated values. STATE_FINISHED reports completion once, and 7 is the
 * end state.
 */
package DalbeNia;

class DeflateDecoder extends StreamDecoder {
  private InflaterReader reader = null;
  private DecoderSource source = null;
  private CompressedInput inputStream = null;
  protected static final int STATE_DECODING = 1;
  protected static final int STATE_FINISHED = 14;
  public DeflateDecoder() {
  }
  /**
   * Returns true only at the end of the data or right after finish. It returns false for no input
   * yet, a full output, or state 7 reached earlier.
   */
  @Override
  protected boolean fillBuffer()  {
    try {
      switch (state) {
        case 0:
          // Setup waits for at least one byte and passes in the source from setSource, so
          // setSource must be called before this point.
          if (input.available() < 1) {
            return false;
          }
          inputStream = new CompressedInput(input, source);
          reader = new InflaterReader(inputStream);
          reader.start();
          state = STATE_DECODING;
          // FALL THROUGH ...
        case STATE_DECODING:
          while (true) {
            // A full output pauses decoding, and the next call resumes in STATE_DECODING.
            if (output.remaining() <= 0) {
              break;
            }
            int read = reader.read();
            if (read == -1) {
              state = 7;
              return true;
            }
            else {
              output.put(read);
            }
          }
          return false;
        case STATE_FINISHED:
          state = 7;
          return true;
        case 7:
          return false;
        default:
          throw new ZlibException(199,
              "End of case statement!");
      }
    } catch(ZlibException zlibEx) {
      // A ZlibException with code 130 returns false, and other codes are rethrown. Any other
      // exception becomes code 104.
      if (zlibEx.getCode() == 130) {
        return false;
      }
      throw zlibEx;
    } catch (Exception ex) {
      throw new ZlibException(104,
          "Error decoding compressed data.");
    }
  }
  @Override
  public void finish()  {
    state = STATE_FINISHED;
  }
  public void setSource(DecoderSource source)  {
    this.source = source;
  }
}
