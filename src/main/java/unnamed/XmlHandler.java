/*
 * Receives parse events through overridable callbacks that do nothing by default, so a subclass
 * handles only the events it needs; raise rethrows the given parse exception.
 */
package unnamed;

/**
 * XmlHandler with empty default handlers.
 */
public class XmlHandler {

    public XmlHandler() {
    }

    public void characters(char[] b, int off, int len) throws AppException {
    }
    public static SourceInput fetchNext() throws AppException {
    	return null;
    	}
    public void endDocument() throws AppException {
    	
    }
    public void endElement(String label) throws AppException {
    	
    }
    public void startElement(String name, XmlAttributes table) throws AppException {
    	
    }
    /**
     * Always throws n, so a caller never continues past this call.
     */
    public static void raise(XmlParseException n) throws AppException {
        throw n;
    }

}
