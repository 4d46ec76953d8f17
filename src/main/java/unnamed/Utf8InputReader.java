/*
 * Decodes UTF-8 bytes from the wrapped stream into chars, either one at a time or into a caller's
 * buffer. The lead byte's high nibble picks a one-, two- or three-byte sequence, next() supplies
 * continuation bytes, and four-byte leads are rejected.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;

// A UTF8Decoder that has the behaviour of a InputStreamReader (Reader).
public final class Utf8InputReader extends Reader {

	// Inner data
	private InputStream input;

	// Constructor
	public Utf8InputReader(InputStream input) {
		this.input = input;
	}

	// Methods
	public final int read(char[] cbuf, int off, int len) throws IOException {
		int ch;
		int readCount;
		for (readCount = 0; readCount < len; readCount++) {
			ch = input.read();
			if (ch < 0) {
				// Returns the chars already decoded, or -1 only when end of stream comes before
				// any.
				return readCount != 0 ? readCount : -1;
			}

			switch (ch & 0xf0) {
			case 0xc0:
			case 0xd0:
				// Example: bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9.
				ch = ((ch & 0x1f) << 6) | (next() & 0x3f);
				break;
			case 0xe0:
				ch = ((ch & 0x0f) << 12) | ((next() & 0x3f) << 6)
						| (next() & 0x3f);
				break;
			case 0xf0:
				// A four-byte sequence lies beyond what one char can hold.
				throw new UnsupportedEncodingException();
			}
			cbuf[off++] = (char) ch;
		}
		return readCount;
	}

	// Methods
	public final int read() throws IOException {
		int ch = input.read();
		if (ch < 0) {
			return -1;
		}

		switch (ch & 0xf0) {
		case 0xc0:
		case 0xd0:
			return ((ch & 0x1f) << 6) | (next() & 0x3f);
		case 0xe0:
			return ((ch & 0x0f) << 12) | ((next() & 0x3f) << 6)
					| (next() & 0x3f);
		case 0xf0:
			throw new UnsupportedEncodingException();
		}
		return ch;
	}

	// The next byte of a multi-byte character, which the stream must still hold
	private int next() throws IOException {
		int b = input.read();
		// End of stream inside a multi-byte sequence is a format error, not end of input.
		if (b < 0) {
			throw new UTFDataFormatException();
		}
		return b;
	}

	public final void close() throws IOException {
		input.close();
	}
}
