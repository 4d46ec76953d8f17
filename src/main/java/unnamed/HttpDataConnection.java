/*
 * Sends one request per HTTP round trip: sendRequest records the request id, sendValues
 * Base64-encodes the primary stack of a TokenStack into the query string of a GET to the proxy
 * URL, the inherited receiveValues fills the secondary stack, and the connection is closed
 * afterwards whatever happens. The connection and the inherited input field are opened by
 * sendValues and released by closeConnection, so they only live for the span of one sendRequest
 * call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class  HttpDataConnection extends ServerConnection{
    /**
     * Open only between sendValues and the closeConnection in sendRequest's finally block; null
     * otherwise.
     */
    private HttpConnection connection = null; 


    public final synchronized boolean isConnected(){
        return true; 
    }

    /**
     * Streams passed in are not kept; a null for either one only tears down any open connection.
     */
    public final  synchronized  void setStreams( DataInputStream   in,
                                                 DataOutputStream  out)
        throws IOException {

        if( in ==  null ||
            out ==  null ) { 
            closeConnection(); 
        }
    }
    

    //
    // Primed for single write/read cycle
    //
    public final synchronized Object sendRequest(TokenStack tt)
        throws IOException {


        IOException err;
        Object token = null; 

        // Stored before sending, so it is set even when the exchange fails.
        lastRequestId= tt.getFirst();

        try {
            sendValues(tt.primaryStack);
            super.receiveValues(tt.secondaryStack);
        } finally {
            // Runs even when sending or receiving throws; an exception raised while closing
            // replaces the earlier one.
            closeConnection();
        }

        // checkResponse yields an exception to throw or null; on success the payload is element 1
        // of the reply stack, and a reply with one or no elements gives null.
        if(( err = (  checkResponse( tt.secondaryStack, 
                                     tt.getFirst())))  != null  ) { 
            throw (  err); 
        } else { 
            token = null; 
            
            if( tt.secondaryStack.size() > 1 ) 
                token = tt.secondaryStack.elementAt(1);  
            
            return token; 
        }
    }


    

    
    private void sendValues(Vector values)
        throws IOException{
        byte[] my = null; 
        try { 
    	    my = encodeValues(values);
            String str = null; 
            String proxyUrl;
            String url; 
            str =  StringUtil.encodeBase64(my);
            
            // A proxy URL from GameCore takes priority over the session default.
            if(( proxyUrl =  GameCore.getProxyUrl()) != null  ) { 
                url = proxyUrl +"?"+str; 
            } else { 
                url = ServerSession.proxyUrl +"?"+str; 
            }
        
            connection = ( (HttpConnection)Connector.open(url,Connector.READ_WRITE));
        

            connection.setRequestProperty("User-Agent", "Unknown");
            connection.setRequestProperty("x-wap-profile", "Unknown"); 

	    // Asks caches along the way not to store or reuse the reply.
	    connection.setRequestProperty( "Cache-Control","no-store no-cache"); 
	    connection.setRequestProperty( "Pragma","no-cache"); 

            connection.setRequestMethod(HttpConnection.GET);

            int resp = connection.getResponseCode(); 
        

            // Any status other than 200 aborts; this IOException is itself caught below.
            if( resp != HttpConnection.HTTP_OK) { 
                
                throw new IOException( "http" + resp);
            }

            input =  connection.openDataInputStream(); 


        }catch(Exception e ){ 

            // Every failure in this method, the status check above included, surfaces as the same
            // "e02" message plus the session tag, so the original cause is not passed on.
            String tag = sessionTag(); 
            throw new IOException( "e02" + tag );
        } 
    }
    


    /**
     * Closes input, then the connection, nulling each so a second call does nothing, and pauses
     * 100 ms afterwards; any failure while closing becomes an "e11" IOException.
     */
    private void closeConnection()throws IOException {
        
        try {
            if (input != null){
                input.close();
                input = null; 
            }
            if (connection != null){
                connection.close();
                connection = null; 
            }
            try { 
                Thread.sleep(100);
            } catch ( InterruptedException e) {
                e.printStackTrace();
            } 
        }catch(Exception e ){
            throw new IOException("e11");
        } 
    }
}
