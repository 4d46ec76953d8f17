package unnamed;

public final class XmlParseException
extends AppException
{
    public XmlParseException(String string, XmlParser booleanRequest)
    {
        super(string);
    }
}
