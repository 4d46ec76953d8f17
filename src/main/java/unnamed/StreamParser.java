/*
 * Declares the single abstract parse method, which reads an InputStream and passes results to an
 * XmlHandler.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public abstract class StreamParser {
    public abstract void parse(InputStream stream, XmlHandler handler) throws AppException, IOException;
}
