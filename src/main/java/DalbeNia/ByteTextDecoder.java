/*
 * Each piece is decoded after the bytes held back from the last one; text reaches the listener
 * whenever the 8192-char out buffer fills and after each piece, and flush ends the input, then
 * resets the decoder.
 */
package DalbeNia;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes bytes that arrive in pieces and hands the text on. A character cut between two pieces
 * is held until the next one; flush ends the input.
 */
public class ByteTextDecoder {
	private CharsetDecoder decoder;
	private DecodedTextListener listener;
	private ByteBuffer pending = ByteBuffer.allocate(0);
	private CharBuffer out = CharBuffer.allocate(8192);

	public ByteTextDecoder(String charset, DecodedTextListener listener) {
		this.decoder = Charset.forName(charset).newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
		this.listener = listener;
	}

	public void decode(byte[] data, int offset, int length) throws Exception {
		ByteBuffer in = ByteBuffer.allocate(pending.remaining() + length);
		in.put(pending).put(data, offset, length).flip();
		run(in, false);
	}

	public void flush() throws Exception {
		run(pending, true);
		decoder.flush(out);
		emit();
		decoder.reset();
	}

	private void run(ByteBuffer in, boolean end) throws Exception {
		// OVERFLOW means out is full, so emit empties it and decoding resumes where it stopped.
		while (decoder.decode(in, out, end) == CoderResult.OVERFLOW) {
			emit();
		}
		emit();
		// Bytes the decoder left unread, such as the first two of a three-byte UTF-8 character,
		// are copied out to go ahead of the next piece.
		pending = ByteBuffer.allocate(in.remaining()).put(in);
		pending.flip();
	}

	private void emit() throws Exception {
		out.flip();
		if (out.hasRemaining()) {
			listener.onDecodedText(out.array(), out.arrayOffset() + out.position(), out.remaining());
		}
		out.clear();
	}
}
