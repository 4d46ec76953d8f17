package unnamed;

/**
 * Dispatcher with empty default handlers.
 */
public class Dispatcher {

    public Dispatcher() {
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
    public void send(String rawXML, StringTable table) throws AppException {
    	
    }
    public static void raise(NoticeDialog n) throws AppException {
        throw n;
    }

}
