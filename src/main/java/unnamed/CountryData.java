package unnamed;

import java.util.Vector;

/**
 * One country's SMS price list, read from /smspay_CODE.xml:
 * &lt;smspay title="after sending" pin="PIN row label"&gt; &lt;tariff name="" description="" number="" label=""/&gt;...
 * &lt;reply text="PIN reply 0"/&gt;... &lt;/smspay&gt;. No pin attribute: no PIN row.
 */
public final class CountryData extends XmlHandler {
    public String title;
    public String pinText;
    private Vector tariffs = new Vector();
    private Vector replies = new Vector();

    public CountryData(final String resource) {
        // Any failure, including a missing resource, is caught. The lists stay empty and title and
        // pinText stay null.
        try {
            XmlParserFactory.create().createRequest().parse(getClass().getResourceAsStream(resource), this);
        } catch (Exception e) {
            // a missing price list shows no tariffs
        }
    }

    public final void startElement(final String tag, final XmlAttributes attributes) throws AppException {
        if (tag.equals("smspay")) {
            title = attributes.lookup("title");
            pinText = attributes.lookup("pin");
        } else if (tag.equals("tariff")) {
            // Tariff fields are kept in this order: name, description, number, label. The getters
            // below read them by position.
            tariffs.addElement(new String[] { attributes.lookup("name"), attributes.lookup("description"),
                    attributes.lookup("number"), attributes.lookup("label") });
        } else if (tag.equals("reply")) {
            // A reply code is its position in document order.
            replies.addElement(attributes.lookup("text"));
        }
    }

    public final int size() {
        return tariffs.size();
    }

    public final String getName(final int index) {
        return ((String[]) tariffs.elementAt(index))[0];
    }

    public final String getDescription(final int index) {
        return ((String[]) tariffs.elementAt(index))[1];
    }

    /** The text shown for PIN reply code index. */
    public final String getReply(final int index) {
        // An out-of-range code gives "" instead of throwing. The tariff getters throw on a bad
        // index.
        return index >= 0 && index < replies.size() ? (String) replies.elementAt(index) : "";
    }

    public final String getNumber(final int index) {
        return ((String[]) tariffs.elementAt(index))[2];
    }

    public final String getLabel(final int index) {
        return ((String[]) tariffs.elementAt(index))[3];
    }
}
