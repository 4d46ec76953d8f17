/*
 * XML handler that fills a Hashtable with id-to-text pairs taken from str elements carrying an id
 * attribute.
 */
package unnamed;

import java.util.Hashtable;

public final class StringTableParser extends XmlHandler {
    private Hashtable table;
    private String currentId = null;
    private String currentTag = null;

    public StringTableParser(Hashtable target) {
        super();
        table = target;
    }

    public final void startElement(String tagName, XmlAttributes attributes)
            throws AppException {
        currentTag = tagName;
        if (currentTag.equals("str") && attributes.lookup("id") != null) {
            currentId = attributes.lookup("id");
        }
    }

    public final void characters(char[] input, int offset, int length)
            throws AppException {
        // currentId is cleared after the first non-empty text chunk, so only that chunk is stored,
        // and a str without an id stores nothing. A repeated id replaces the earlier value.
        if (length > 0 && currentTag.equals("str") && currentId != null) {
            String value = String.valueOf(input, offset, length);
            table.put(currentId, value);
            currentId = null;
        }
    }

    /**
     * Nothing is reset when an element closes.
     */
    public final void endElement(String tag)
            throws AppException {
    }

    public final void endDocument()
            throws AppException {
    }
}
