/*
 * Holds a fixed char array with a read position and logical length, plus an input reader, name
 * strings and a link to a further CharBuffer.
 */
package unnamed;

import java.io.Reader;

public final class CharBuffer {

    public char length;
    public char position;
    public char[] buffer;
    public Reader input;
    public String name;
    public CharBuffer next;
    public String label;

    public CharBuffer(short size) {
        // A negative size throws NegativeArraySizeException here.
        this.buffer = new char[size];
        this.length = (char) this.buffer.length;
    }

    public CharBuffer(char[] buffer) {
        this.buffer = buffer;
        this.length = (char) this.buffer.length;
    }

    /**
     * Leaves buffer null and length zero.
     */
    public CharBuffer() {
    }
}
