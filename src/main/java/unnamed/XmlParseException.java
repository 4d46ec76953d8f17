/*
 * An AppException that carries only the message; the parser argument is not kept.
 */
package unnamed;

public final class XmlParseException
extends AppException
{
    public XmlParseException(String string, XmlParser parser)
    {
        super(string);
    }
}
