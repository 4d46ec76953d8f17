package tourychat.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import unnamed.ServerConnection;

/**
 * The client's wire format (unnamed.ServerConnection.encodeValues/decodeValues) for the stand-in server:
 * a packet is [u32 LE total length incl. these 4 bytes][values], each value a tag byte and a little-endian payload:
 * 0 Integer, 2 String (u16 length + UTF-8), 3 byte[], 4 byte[][], 5 String[], 6 int[], 8 Byte, 9 Boolean, 10 null.
 * Out and In read and write the little-endian bodies inside byte[] values (LoginReply, NameList, room events...).
 */
final class Wire {
    private Wire() {
    }

    /** Reads one packet's values, or returns null at end of stream. */
    static List<Object> readPacket(InputStream in) throws IOException {
        int first = in.read();
        if (first < 0) return null;
        DataInputStream data = new DataInputStream(in);
        byte[] head = {(byte) first, 0, 0, 0};
        data.readFully(head, 1, 3);
        int size = new In(head).i32() - 4;
        if (size < 0 || size > 1 << 20) throw new IOException("bad packet size " + size);
        byte[] body = new byte[size];
        data.readFully(body);
        return decode(body);
    }

    static List<Object> decode(byte[] body) throws IOException {
        In in = new In(body);
        List<Object> values = new ArrayList<Object>();
        while (in.available() > 0) {
            int tag = in.u8();
            if (tag == 0) {
                values.add(in.i32());
            } else if (tag == 2) {
                values.add(in.str());
            } else if (tag == 3) {
                values.add(in.bytes(in.i32()));
            } else if (tag == 4) {
                byte[][] a = new byte[in.i32()][];
                for (int i = 0; i < a.length; i++) a[i] = in.bytes(in.i32());
                values.add(a);
            } else if (tag == 5) {
                String[] a = new String[in.i32()];
                for (int i = 0; i < a.length; i++) a[i] = in.str();
                values.add(a);
            } else if (tag == 6) {
                int[] a = new int[in.i32()];
                for (int i = 0; i < a.length; i++) a[i] = in.i32();
                values.add(a);
            } else if (tag == 8) {
                values.add((byte) in.u8());
            } else if (tag == 9) {
                values.add(in.u8() != 0);
            } else if (tag == 10) {
                values.add(null);
            } else {
                throw new IOException("unknown value tag " + tag);
            }
        }
        return values;
    }

    /** The framed packet for these values, as the client frames its requests. */
    static byte[] encode(Object... values) {
        try {
            return ServerConnection.encodeValues(new Vector<Object>(Arrays.asList(values)));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A little-endian body writer. */
    static final class Out {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        Out u8(int v) {
            buf.write(v);
            return this;
        }

        Out bool(boolean v) { return u8(v ? 1 : 0); }
        Out i32(int v) { return u8(v).u8(v >> 8).u8(v >> 16).u8(v >>> 24); }

        /** u16 LE byte length + UTF-8; null is written as "". */
        Out str(String s) {
            byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
            return u8(b.length).u8(b.length >> 8).raw(b);
        }

        Out raw(byte[] b) {
            buf.write(b, 0, b.length);
            return this;
        }

        byte[] bytes() { return buf.toByteArray(); }
    }

    /** A little-endian body reader. */
    static final class In {
        private final DataInputStream in;

        In(byte[] data) { in = new DataInputStream(new ByteArrayInputStream(data)); }
        int available() throws IOException { return in.available(); }
        int u8() throws IOException { return in.readUnsignedByte(); }
        int i32() throws IOException { return Integer.reverseBytes(in.readInt()); }

        String str() throws IOException {
            return new String(bytes(Short.reverseBytes(in.readShort()) & 0xffff), StandardCharsets.UTF_8);
        }

        byte[] bytes(int n) throws IOException {
            if (n < 0 || n > in.available()) throw new IOException("bad length " + n);
            byte[] b = new byte[n];
            in.readFully(b);
            return b;
        }
    }
}
