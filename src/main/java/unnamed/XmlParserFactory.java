/*
 * Abstract source of StreamParser instances; create always returns a new DefaultXmlParserFactory.
 */
package unnamed;

public abstract class XmlParserFactory {
    public abstract StreamParser createRequest()
            throws ParserConfigException, AppException;

    public static XmlParserFactory create()
            throws FatalErrorSignal {
        return new DefaultXmlParserFactory();
    }
}
