/*
 * Plain holder describing one input source: its identifiers, an encoding, and a byte stream or a
 * character stream.
 */
package unnamed;

import java.io.InputStream;
import java.io.Reader;

public final class SourceInput {
    public String publicId;
    public String systemId;
    public InputStream byteStream;
    public String encoding;
    public Reader characterStream;

    public SourceInput() {
    }

    /**
     * Only byteStream is set; every other field stays null.
     */
    public SourceInput(InputStream byteStream) {
        this.byteStream = byteStream;
    }
}
