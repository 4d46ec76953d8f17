/*
 * Tests the wire format under every request. Encoding one value of each kind, including null, and
 * decoding the body gives the same values back, and the header starts with the packet length in
 * little-endian order. The reply check returns no error when the token matches and distinct error
 * codes otherwise, and a reply cut short in its header or body ends in an I/O error. It also
 * checks string splitting and hex conversion.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

/** The rules every request rests on: the value encoding and the reply check. */
public class WireRulesTest {
    @Test
    public void everyValueTagSurvivesEncodingAndTheLengthHeaderIsLittleEndian() throws Exception {
        // Holds one value of each kind the encoder handles, with two non-ASCII strings, an empty
        // nested array and null.
        Vector out = new Vector();
        out.addElement(new Integer(-7));
        out.addElement("Привет");
        out.addElement(new byte[] {1, 2});
        out.addElement(new byte[][] {{3}, {}});
        out.addElement(new String[] {"a", "бв"});
        out.addElement(new int[] {5, 1 << 20});
        out.addElement(new Byte((byte) 3));
        out.addElement(Boolean.TRUE);
        out.addElement(null);
        byte[] packet = ServerConnection.encodeValues(out);
        // The first two header bytes, low byte first, give the length of the whole packet, header
        // included.
        assertEquals(packet.length, (packet[0] & 0xff) | (packet[1] & 0xff) << 8);
        // The first 4 bytes are the header, so the rest is the body that decodeValues reads.
        byte[] body = new byte[packet.length - 4];
        System.arraycopy(packet, 4, body, 0, body.length);
        Vector in = new Vector();
        ServerConnection.decodeValues(in, body);
        assertEquals(out.size(), in.size());
        assertEquals(new Integer(-7), in.elementAt(0));
        assertEquals("Привет", in.elementAt(1));
        assertArrayEquals(new byte[] {1, 2}, (byte[]) in.elementAt(2));
        // The empty inner array must come back as a byte array of length 0; anything else gives -1
        // and fails.
        assertEquals(0, ((Object[]) in.elementAt(3))[1] instanceof byte[] ? ((byte[]) ((Object[]) in.elementAt(3))[1]).length : -1);
        assertArrayEquals(new String[] {"a", "бв"}, (String[]) in.elementAt(4));
        assertArrayEquals(new int[] {5, 1 << 20}, (int[]) in.elementAt(5));
        assertEquals(new Byte((byte) 3), in.elementAt(6));
        assertEquals(Boolean.TRUE, in.elementAt(7));
        assertNull(in.elementAt(8));
    }

    @Test
    public void aReplyWithAnotherTokenIsAnError() {
        // A reply with the expected token gives null. A TOKEN_3000 reply gives "e04" with text and
        // "e05" without it, and any other token gives "e06".
        assertNull(ServerConnection.checkResponse(values(TokenStack.TOKEN_1029, "ok"), TokenStack.TOKEN_1029));
        assertEquals("e04", ServerConnection.checkResponse(values(TokenStack.TOKEN_3000, "no"), TokenStack.TOKEN_1029)
            .getMessage());
        assertEquals("e05", ServerConnection.checkResponse(values(TokenStack.TOKEN_3000, null), TokenStack.TOKEN_1029)
            .getMessage());
        assertEquals("e06", ServerConnection.checkResponse(values(TokenStack.TOKEN_1014, "x"), TokenStack.TOKEN_1029)
            .getMessage());
    }

    /**
     * The timeout makes a read that blocks on cut input fail the test instead of hanging it.
     */
    @Test(timeout = 5000)
    public void aReplyCutShortInTheHeaderOrTheBodyIsAnError() throws Exception {
        // The first input stops inside the 4-byte header. The second has a full header claiming 9
        // bytes, which leaves 5 for the body, but only 2 body bytes follow.
        for (byte[] cut : new byte[][] {{9, 0}, {9, 0, 0, 0, 1, 2}}) {
            ServerConnection c = new ServerConnection();
            c.setStreams(new DataInputStream(new ByteArrayInputStream(cut)), new DataOutputStream(new ByteArrayOutputStream()));
            try {
                c.receiveValues(new Vector());
                fail("no error for " + cut.length + " bytes");
            } catch (IOException e) {
                assertEquals("e03", e.getMessage());
            }
        }
    }

    @Test
    public void splitSkipsTheWholeDelimiterAndHexGivesFourDigitsAChar() {
        // The whole two-character delimiter is consumed, so no colon is left on any piece.
        assertArrayEquals(new String[] {"a", "b", "c"}, StringUtil.splitString("a::b::c", "::"));
        // Each character becomes four hex digits, so a tab gives 0009 and J gives 004a.
        assertEquals("0009004a", StringUtil.toHex("\tJ"));
    }

    /**
     * Builds a reply holding the token and then the text, and leaves out the text when it is null.
     */
    private static Vector values(Integer token, String text) {
        Vector v = new Vector();
        v.addElement(token);
        if (text != null) {
            v.addElement(text);
        }
        return v;
    }
}
