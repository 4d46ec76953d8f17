/*
 * Reader that turns a byte stream into 16-bit chars, two bytes per char. With 'b' the first byte
 * of each pair is the high byte, and with 'l' it is the low byte. For bytes 0x00 0x41, 'b' yields
 * 0x0041 ('A') and 'l' yields 0x4100.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public final class ByteOrderReader extends Reader {
    private char byteOrder;
    private InputStream input;

    /**
     * Any byte order other than 'b' or 'l' raises IllegalArgumentException.
     */
    public ByteOrderReader(InputStream source, char byteOrder) {
        switch (byteOrder) {
            case 'b':
            case 'l':
                this.byteOrder = byteOrder;
                input = source;
                return;
        }

        throw new IllegalArgumentException("");
    }

    /**
     * Fills up to len chars starting at off. Returns -1 only when the stream ends before the first
     * char, otherwise the number of chars decoded so far.
     */
    public final int read(char[] charBuf, int off, int len) throws IOException {
        int pos = 0;

        if (byteOrder == 'b') {
            for (; pos < len; pos++) {
                int lsb;
                int msb;

                if ((msb = input.read()) < 0) {
                    if (pos == 0) {
                        return -1;
                    }

                    return pos;
                }

                lsb = input.read();
                charBuf[off++] = (char) ((msb << 8) | (lsb & 0xFF));
            }
        } else {
            for (; pos < len; pos++) {
                int lsb;
                int msb;

                if ((lsb = input.read()) < 0) {
                    if (pos == 0) {
                        return -1;
                    }

                    return pos;
                }

                msb = input.read();
                charBuf[off++] = (char) ((msb << 8) | (lsb & 0xFF));
            }
        }

        return pos;
    }

    /**
     * Returns one char as an int, or -1 if the stream is already at its end.
     */
    public final int read() throws IOException {
        int msb;
        int lsb;

        if ((msb = input.read()) < 0) {
            return -1;
        }

        if (byteOrder == 'b') {
            lsb = input.read();
            return (char) ((msb << 8) | (lsb & 0xFF));
        } else {
            lsb = input.read();
            // Here the first byte read is the low byte, so the two bytes are combined in reverse
            // order.
            return (char) ((lsb << 8) | (msb & 0xFF));
        }
    }

    public final void close() throws IOException {
        input.close();
    }
}
