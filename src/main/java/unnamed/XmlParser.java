/*
 * Reads a byte stream as XML and reports start tags, end tags, text and the end of the document to
 * a handler. parse picks a reader from the leading bytes. parseDocument then dispatches on the
 * character after each '<' and calls helpers that advance through next(), which keeps the current
 * character in ch and counts lines. Text and CDATA collect in text and reach the handler through
 * flushText only when a tag begins. skipped is scratch space shared by names, entity names,
 * comments and instructions. fail always throws, so no step after a failed check runs.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Vector;

/** The XML parser DefaultXmlParserFactory creates: elements, attributes, text, entities and CDATA; skips declarations, comments, PIs and DOCTYPE. */
public final class XmlParser extends StreamParser {
    /**
     * The order matches the replacement characters in readChar, so index 2 ("amp") gives '&'.
     */
    private static final String[] ENTITIES = { "lt", "gt", "amp", "quot", "apos" };
    private Reader input;
    private int ch;
    private int line;
    private XmlHandler handler;
    /**
     * One instance is reused for every start tag, so a handler must copy what it needs before
     * startElement returns.
     */
    private final XmlAttributes attributes = new XmlAttributes();
    private final StringBuffer text = new StringBuffer();
    private final StringBuffer skipped = new StringBuffer();
    /**
     * Names of the open elements, innermost last; each end tag must match the top.
     */
    private final Vector openTags = new Vector();

    public XmlParser(final boolean namespaces) { }

    public final void parse(final InputStream stream, final XmlHandler handler) throws AppException, IOException {
        this.handler = handler;
        line = 1;
        try {
            final int first = stream.read();
            // A leading 0xFE or 0xFF byte is taken as a UTF-16 byte order mark. Its second byte is
            // dropped and the mode 'b' or 'l' goes to ByteOrderReader.
            if (first == 0xFE || first == 0xFF) {
                stream.read();
                input = new ByteOrderReader(stream, first == 0xFE ? 'b' : 'l');
                next();
            } else {
                input = new Utf8InputReader(stream);
                // 0xEF begins the UTF-8 byte order mark, so its two remaining bytes are discarded
                // before the first real character is read.
                if (first == 0xEF) {
                    stream.read();
                    stream.read();
                    next();
                } else {
                    // With no mark, the byte already read becomes the current character as it is,
                    // because it cannot be pushed back into the reader.
                    ch = first;
                }
            }
            parseDocument();
        } finally {
            openTags.removeAllElements();
            text.setLength(0);
            input = null;
            handler.endDocument();
        }
    }

    private void parseDocument() throws AppException, IOException {
        boolean rooted = false;
        while (ch >= 0) {
            if (ch != '<') {
                if (openTags.isEmpty()) {
                    // Whitespace (any code up to ' ') between top-level constructs is skipped;
                    // anything else there fails.
                    if (ch > ' ') {
                        fail("text outside the root element");
                    }
                    next();
                } else {
                    readText();
                }
                continue;
            }
            next();
            if (ch == '?') {
                skipped.setLength(0);
                readUntil("?>", skipped);
            } else if (ch == '!') {
                next();
                if (ch == '-') {
                    // ch is on the first '-' here, so expect consumes both dashes of "<!--".
                    expect("--");
                    skipped.setLength(0);
                    readUntil("-->", skipped);
                } else if (ch == '[' && !openTags.isEmpty()) {
                    expect("[CDATA[");
                    readUntil("]]>", text);
                } else {
                    skipDoctype();
                }
            } else if (ch == '/') {
                next();
                flushText();
                final String name = readName();
                skipSpace();
                expect(">");
                if (openTags.isEmpty() || !name.equals(openTags.lastElement())) {
                    fail("unexpected </" + name + ">");
                }
                openTags.removeElementAt(openTags.size() - 1);
                handler.endElement(name);
            } else {
                flushText();
                readStartTag();
                rooted = true;
            }
        }
        // Fails when no start tag was ever read, or when an element is still open at the end of
        // input.
        if (!rooted || !openTags.isEmpty()) {
            fail("unexpected end of document");
        }
    }

    private void readStartTag() throws AppException, IOException {
        final String name = readName();
        final Vector pairs = new Vector();
        // Names and values go into pairs alternately, so pairs.size() is even when the loop ends.
        for (skipSpace(); ch != '/' && ch != '>'; skipSpace()) {
            pairs.addElement(readName());
            skipSpace();
            expect("=");
            skipSpace();
            final int quote = ch;
            if (quote != '"' && quote != '\'') {
                fail("attribute value expected");
            }
            next();
            // Values may contain entity references, which readChar expands. text is empty here
            // because flushText ran before this method.
            while (ch != quote) {
                if (ch < 0 || ch == '<') {
                    fail("unterminated attribute value");
                }
                readChar(text);
            }
            next();
            pairs.addElement(text.toString());
            text.setLength(0);
        }
        final boolean empty = ch == '/';
        if (empty) {
            next();
        }
        expect(">");
        // Item i goes to slot (i / 2) * 8 + 1 + (i % 2) * 2: the first pair lands in slots 1 and 3
        // and the second in 9 and 11, which are the key and value slots XmlAttributes reads.
        attributes.setCount((char) (pairs.size() / 2));
        for (int i = 0; i < pairs.size(); i++) {
            attributes.entries[(i / 2) * 8 + 1 + (i % 2) * 2] = (String) pairs.elementAt(i);
        }
        handler.startElement(name, attributes);
        // A self-closing tag gets both events at once and is never pushed, so no end tag is
        // expected for it.
        if (empty) {
            handler.endElement(name);
        } else {
            openTags.addElement(name);
        }
    }

    private void readText() throws AppException, IOException {
        while (ch >= 0 && ch != '<') {
            readChar(text);
        }
    }

    /** Appends the current character, or the character an entity reference stands for. */
    private void readChar(final StringBuffer buffer) throws AppException, IOException {
        if (ch != '&') {
            buffer.append((char) ch);
            next();
            return;
        }
        next();
        skipped.setLength(0);
        // Accepts entity names of up to nine characters; the length check runs before each append,
        // so a tenth character that is not ';' fails.
        while (ch != ';') {
            if (ch < 0 || ch == '<' || skipped.length() > 8) {
                fail("bad entity reference");
            }
            skipped.append((char) ch);
            next();
        }
        next();
        final String name = skipped.toString();
        try {
            // "&#x41;" yields "#x41", parsed as hexadecimal 0x41, and "&#65;" is parsed as decimal
            // 65; both append 'A'.
            if (name.startsWith("#x")) {
                buffer.append((char) Integer.parseInt(name.substring(2), 16));
            } else if (name.startsWith("#")) {
                buffer.append((char) Integer.parseInt(name.substring(1)));
            } else {
                // An unknown name gives index -1, and charAt(-1) throws. That exception, like a
                // NumberFormatException from a bad number, is caught below and reported as an
                // unknown entity.
                buffer.append("<>&\"'".charAt(indexOfEntity(name)));
            }
        } catch (RuntimeException e) {
            fail("unknown entity &" + name + ";");
        }
    }

    private static int indexOfEntity(final String name) {
        for (int i = 0; i < ENTITIES.length; i++) {
            if (ENTITIES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Reads characters into buffer up to the terminator, which is consumed but not kept. */
    private void readUntil(final String end, final StringBuffer buffer) throws AppException, IOException {
        // Only characters appended by this call are compared with the terminator, so earlier
        // contents of buffer cannot complete a match.
        final int start = buffer.length();
        final int size = end.length();
        for (;;) {
            if (ch < 0) {
                fail("unexpected end of document");
            }
            buffer.append((char) ch);
            next();
            final int length = buffer.length();
            if (length - start >= size) {
                int i = 0;
                // Compares the last size characters with end. Reading "x]]>" with end "]]>", the
                // tail matches after the fourth character and the buffer is cut back to "x".
                while (i < size && buffer.charAt(length - size + i) == end.charAt(i)) {
                    i++;
                }
                if (i == size) {
                    buffer.setLength(length - size);
                    return;
                }
            }
        }
    }

    private void skipDoctype() throws AppException, IOException {
        int depth = 0;
        // Counts '[' and ']' so that a '>' inside an internal subset does not end the declaration;
        // only a '>' at depth 0 does.
        while (ch != '>' || depth > 0) {
            if (ch < 0) {
                fail("unexpected end of document");
            } else if (ch == '[') {
                depth++;
            } else if (ch == ']') {
                depth--;
            }
            next();
        }
        next();
    }

    private String readName() throws AppException, IOException {
        skipped.setLength(0);
        // End of input (-1) also stops the loop, because -1 is not greater than ' '.
        while (ch > ' ' && ch != '/' && ch != '>' && ch != '=' && ch != '<') {
            skipped.append((char) ch);
            next();
        }
        if (skipped.length() == 0) {
            fail("name expected");
        }
        return skipped.toString();
    }

    private void flushText() throws AppException {
        final int length = text.length();
        if (length > 0) {
            final char[] chars = new char[length];
            text.getChars(0, length, chars, 0);
            text.setLength(0);
            handler.characters(chars, 0, length);
        }
    }

    private void expect(final String chars) throws AppException, IOException {
        for (int i = 0; i < chars.length(); i++) {
            if (ch != chars.charAt(i)) {
                fail("'" + chars + "' expected");
            }
            next();
        }
    }

    private void skipSpace() throws IOException {
        while (ch >= 0 && ch <= ' ') {
            next();
        }
    }

    private void next() throws IOException {
        ch = input.read();
        // line starts at 1 and rises on each '\n', giving the number that fail reports.
        if (ch == '\n') {
            line++;
        }
    }

    private void fail(final String message) throws AppException {
        XmlHandler.raise(new XmlParseException(message + " at line " + line, this));
    }
}
