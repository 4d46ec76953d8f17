package unnamed;

/**
 * XmlHandler with empty default handlers.
 */
public class XmlHandler {

    public XmlHandler() {
    }

    public void write(char[] b, int off, int len) throws AppException {
    }
    public static SourceInput fetchNext() throws AppException {
    	return null;
    	}
    public void reset() throws AppException {
    	
    }
    public void sendText(String label) throws AppException {
    	
    }
    public void send(String rawXML, XmlAttributes table) throws AppException {
    	
    }
    public static void raise(XmlParseException n) throws AppException {
        throw n;
    }

}
