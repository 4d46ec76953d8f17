/*
 * Picks the stream parser from two private flags. With the values set here (wantsReply false,
 * wantsNotify true), createRequest returns a new XmlParser(false). Flags that are both set or both
 * clear throw ParserConfigException.
 */
package unnamed;

public final class DefaultXmlParserFactory extends XmlParserFactory {
    private boolean wantsReply = false;
    private boolean wantsNotify = true;

    public final StreamParser createRequest()
            throws ParserConfigException, AppException {
        if (wantsReply && !wantsNotify)
            return new XmlParser(true);

        else if (!wantsReply && wantsNotify)
            return new XmlParser(false);
        else
            throw new ParserConfigException("");
    }
}
