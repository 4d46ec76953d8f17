package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Blocking socket client. Each packet is a 4-byte little-endian total length that counts the
 * header itself, followed by type-tagged values. The traffic counters and lastRequestId are static
 * and shared by all instances.
 */
public class ServerConnection {		
	
	/** Number of bytes received during all sessions */
	public static int bytesReceived = 0;
	
	/** Number of bytes sent during all sessions */
	public static int bytesSent = 0;
	
	/** Last request id (session id) used */
	public static Integer lastRequestId = null;
	
	/** Buffered data input stream */
	public DataInputStream input = null;
	
	/** Buffered data output stream */
	private DataOutputStream output = null;   
	
	/** Socket connection handle */
	public SocketConnection socket = null;
	
	/** Creates a socket connection to the remote server.
	 * @throws IOException ("e07") if the connection failed
	 * @throws SecurityException if blocked by the security handler.
	 */
	public final synchronized void connect() throws IOException, SecurityException { 
		
		try {		
			String connectionUrl;
			
			// A URL from GameCore takes precedence over the session's default socket URL.
			if((connectionUrl = GameCore.getServerUrl()) != null) {				
				socket = (SocketConnection)Connector.open(connectionUrl, Connector.READ_WRITE);
			} else {
				socket = (SocketConnection)Connector.open(ServerSession.socketUrl, Connector.READ_WRITE);
			}            
			// A DELAY of 0 disables Nagle's algorithm, so small requests go out at once. LINGER
			// waits up to 30 seconds on close for unsent data.
			socket.setSocketOption(SocketConnection.DELAY, 0);
			socket.setSocketOption(SocketConnection.LINGER, 30);
			
			setStreams(socket.openDataInputStream(), socket.openDataOutputStream());
		}
		catch(SecurityException e) {
            // Rethrown without a message, so callers can tell a denied permission apart from a
            // connection failure.
            throw new SecurityException();
        }
		catch(Exception e) {
			// Every other failure, including a URL that does not yield a socket connection,
			// becomes "e07".
			throw new IOException("e07");
		}		
	}			
	
	/** Opens internal input and output stream handles. Closes existing streams
	 *  if either of parameters is null.
	 *  @throws IOException ("e11") if an error occured as a result of closing streams
	 */
	public void setStreams(DataInputStream newInput, DataOutputStream newOutput) 
		throws IOException {
		
		// When both streams are given they replace the fields, and the old ones are not closed.
		// When either is null, both streams and the socket are closed and cleared.
		try {
   	    	 if(newInput != null && newOutput != null) {
			     input = newInput;
			     output = newOutput;
			     return;
   	    	 }
			 // If a close throws, the remaining fields keep their values and the error surfaces as
			 // "e11".
			 if(input != null) {
				 input.close();
			 }
			 if(output != null) {
				 output.close();
			 }
			 input = null;
		     output = null;
		     
		     // destroy the connection if it is still open
		     if(socket != null) {
		    	 socket.close();
		    	 socket = null;
		     }
	    }
		catch(Exception e) {
			 throw new IOException("e11");
		}			
	}

	/** Checks if the connection is open
     * @return true if both input and output streams are connected.
     */
    public synchronized boolean isConnected() {
        // Checks only that both stream handles are set. The socket's state is not checked.
        if(input != null && output != null) {
            return true;
        }
        else {
            return false;
        }
    } 		
    
    /** Sends an outgoing request to the server and receives an incoming
     *  response into a value stack. This blocking operation is synchronized.
     * 
     *  @return second item in the response stack (the first data item) if the
     *          response is valid, or null if no data is present.
     *  @throws IOException if the request could not be sent or if the response 
     *          header contains an application error code
     */
    public synchronized Object sendRequest(TokenStack request) throws IOException {

		// Set before sending so that sessionTag marks any failure with this request's id.
		lastRequestId = request.getFirst();		

		// send primary stack to the server
		sendValues(request.primaryStack);	

		// receive a secondary stack from the server
		receiveValues(request.secondaryStack);
		
		// get application errors
		IOException error;
		// A response whose first item differs from the request id is turned into an exception.
		if((error = checkResponse(request.secondaryStack, request.getFirst())) != null) {
			throw error;
		}
		
		/* return the first data item in the response body or null if no data is
		 * present.
		 */
		Object item = null;
		
		// Item 0 is the request id, so data starts at index 1.
		if(request.secondaryStack.size() > 1) {	
		    item = request.secondaryStack.elementAt(1);
		}   	
		return item;			
	}		
	
	/** Swaps the byte order in an integer value.
	 * @param x value to swap
	 * @return swapped value
	 */
	public static int swapInt(int x) {
	    // Reverses the byte order. Example: 0x11223344 becomes 0x44332211. The masks remove the
	    // sign bits that the >> shift copies in.
	    int n = 0;
		n |= (x << 24) & 0xFF000000;
	    n |= (x <<  8) & 0x00FF0000;
	    n |= (x >>  8) & 0x0000FF00;
	    n |= (x >> 24) & 0x000000FF;
	    return n;
	}		
	
	/** Swaps the byte order in an integer object.
	 * @param i value to swap
	 * @return swapped value
	 */
	private static int swapIntegerBytes(Integer i) {
		int n = 0;
		int x = i.intValue();
		n |= (x << 24) & 0xFF000000;
	    n |= (x <<  8) & 0x00FF0000;
	    n |= (x >>  8) & 0x0000FF00;
	    n |= (x >> 24) & 0x000000FF;
	    return n;
	}	
	
	/** Swaps the byte order in a short integer value.
	 * @param x value to swap
	 * @return swapped value
	 */
	public static short swapShort(short x) {
		// Example: 0x1234 becomes 0x3412. The cast keeps the result at 16 bits.
		return (short)((x << 8) & 0xFF00 |((x >>> 8) & 0x00FF));
	}
	
	/** Reads a 32-bit value from the input stream using little-endian byte
	 *  order.
	 *  @return swapped integer value
	 *  @throws IOException if an error occurs while reading the stream.
	 */
	public static int readSwappedInt(DataInputStream input) throws IOException {
		return swapInt(input.readInt());
	}
	
	/** Writes the specified string to the output stream using the UTF-8 encoding
	 *  and prepends it with a 16-bit size value in little-endian byte order.
	 *  @throws IOException if an error occurs while writing the stream.
	 */
	public static void writeString(String value, DataOutputStream output) 
		throws IOException {
		
		byte[] buffer = null;
		
		// The prefix counts UTF-8 bytes, not characters: "é" is 1 character but 2 bytes.
		buffer = value.getBytes("UTF-8");
		// writeShort writes big-endian, so swapping first puts the length on the wire in
		// little-endian order.
		output.writeShort(swapShort((short)buffer.length));
		output.write(buffer);		
	}			
	
	/** Reads and decodes a UTF-8 string from the input stream and assumes this
	 *  string to be preceded by a 16-bit size value in little-endian byte order.
	 *  @return decoded string
	 *  @throws IOException if an error occurs while reading the stream.
	 */
	public static String readString(DataInputStream input) throws IOException {
		int length = 0;
		byte[] buffer = null;
		
		length = swapShort(input.readShort());
		buffer = new byte[length];		
		input.read(buffer);		
		return StringUtil.decodeUtf8(buffer);		
	}	
	
	/** Encodes a collection of data values into a binary array. This method is
	 *  used to build the body of an outgoing request or response.
	 *  
	 *  @param data contains data values used in body encoding. The array
	 *         can contain the following elements:
	 *         Integer, String, Byte, Boolean, byte[], String[], int[], byte[][], null
	 *  @return encoded data
	 *  @throws Exception if a serialization error occurred.
	 */
	public static byte[] encodeValues(Vector data) throws Exception {
		
		// Tags are 0 Integer, 2 String, 3 byte[], 4 byte[][], 5 String[], 6 int[], 8 Byte, 9
		// Boolean and 10 null. Counts and ints are little-endian. An element of any other type
		// writes nothing.
		ByteArrayOutputStream sData = null;			
		DataOutputStream dData = null;
		Object o = null;
		byte[] bfull = null;
		           
	    // create a stream and writer for vector data
		sData = new ByteArrayOutputStream();				
		dData = new DataOutputStream(sData);
		    
		// write vector values into byte array
		for(int i = 0; i < data.size(); ++i) {
			o = data.elementAt(i);
			if(o instanceof String) {
				dData.writeByte(2);
				writeString((String)o, dData);
			}
			else if(o instanceof Integer) {
				dData.writeByte(0);
				// The swap followed by a big-endian write yields little-endian bytes.
				dData.writeInt(swapIntegerBytes((Integer)o));
			}
			else if(o instanceof Byte) {
				dData.writeByte(8);
				dData.writeByte(((Byte)o).byteValue());
			}
			else if(o instanceof Boolean) {
				dData.writeByte(9);
				// Written as a single byte, 1 for true and 0 for false.
				dData.writeBoolean(((Boolean)o).booleanValue());
			}
			else if(o instanceof byte[]) {
				byte[] value = (byte[])o;
				dData.writeByte(3);
				dData.writeInt(swapInt(value.length));
				dData.write(value, 0, value.length);
			}
			else if(o instanceof String[]) {
				String[] value = (String[])o;
				dData.writeByte(5);
				dData.writeInt(swapInt(value.length));
				for(int n = 0; n < value.length; ++n ) { 
					writeString(value[n], dData);
				}					
			}
			else if(o instanceof int[]) {
				int[] value = (int[])o;
				dData.writeByte(6);
				dData.writeInt(swapInt(value.length));
				for(int n = 0; n < value.length; ++n ) { 
					dData.writeInt(swapInt(value[n]));
				}					
			}
			else if(o instanceof byte[][]) {
				dData.writeByte(4);
			    byte[][] value = (byte[][])o;
				// write array size
			    dData.writeInt(swapInt(value.length));
				// write array items
				for(int n = 0; n < value.length; ++n ) { 			    
					// Each inner array has its own little-endian length prefix ahead of its bytes.
					dData.writeInt(swapInt(value[n].length));
					dData.write(value[n], 0, value[n].length);
				}					
			}	
            // write a special marker for null objects
			else if(o == null) {
                dData.writeByte(10);
            }
		}
	    dData.flush();					
	    
		// get the packet size including the 4-byte header
		int packetSize = sData.size() + 4;
		
		// allocate memory for packet data		
		bfull = new byte[packetSize];
		
	    // write packet size to int sub-stream
		ByteArrayOutputStream sInt = new ByteArrayOutputStream(4);
		DataOutputStream dInt = new DataOutputStream(sInt);
		// The total includes the 4 header bytes. One Integer gives a body of 5 bytes (1 tag plus 4
		// data), so the header holds 9.
		dInt.writeInt(swapInt(packetSize));
		dInt.flush();
		
		// compose the packet from byte streams
		byte[] bint = sInt.toByteArray();	
		
		// write integer data into the packet		
		System.arraycopy(bint, 0, bfull, 0, 4);
		
		// write vector data into the packet
		System.arraycopy(sData.toByteArray(), 0, bfull, 4, sData.size());
         
		return bfull;
	}  

    /**
	 * Deserializes a ServerConnection data packet into vector values.
	 * @param values value object to which the deserialized values are appended
	 * @param data binary data to decode
	 * @throws Exception if a serialization error occurred
	 */ 
	public static void decodeValues(Vector values, byte[] data) throws Exception {
			
		ByteArrayInputStream sBody = null;			
		DataInputStream dBody = null;
	    byte item = 0;
	    Object o = null;
	    
	    sBody = new ByteArrayInputStream(data); 
		dBody = new DataInputStream(sBody);          		
    	
    	// Reads until the body is used up. An unknown tag byte adds nothing, and the next byte is
    	// read as a new tag.
    	while(dBody.available() > 0) {
    		
    		item = dBody.readByte();
    		
    		// read an Integer
    		if(item == 0) {    			
                values.addElement(new Integer(readSwappedInt(dBody)));	   			
    		} 
    		// read a String
    		else if(item == 2) {  		           		        
                values.addElement(readString(dBody));
    		} 
    		// read a byte array
    		else if(item == 3) {
                // With an item size of 1, the count may not exceed the number of bytes left.
                o = new byte[readSize(dBody, 1)];
                dBody.read((byte[])o, 0, ((byte[])o).length);
	            values.addElement(o);	    			
    		}
    		// read a Byte
    		else if(item == 8) {
                values.addElement(new Byte(dBody.readByte()));           		    	    			
	    	}
    	    // read a Boolean
    		else if(item == 9) {
                values.addElement(new Boolean(dBody.readBoolean()));           		    	    			
	    	}	    
    		// read an array of byte arrays    
    		else if(item == 4) {
    		    // Each inner array needs at least its 4-byte length prefix.
    		    int size = readSize(dBody, 4);            
                
    			byte[][] arrays = new byte[size][];
                for(int n = 0; n < size; ++n) {                	
                    arrays[n] = new byte[readSize(dBody, 1)];  
                    dBody.read(arrays[n], 0, arrays[n].length);
                }                
                values.addElement(arrays);	    			
    		}
    		// read a string array
    		else if(item == 5) {
    		    // Each string needs at least its 2-byte length prefix.
    		    int size = readSize(dBody, 2);            
                
                // read strings into an array
    			String[] strings = new String[size];
                for(int n = 0; n < size; ++n) {                	
    			    strings[n] = readString(dBody);
                }               
                values.addElement(strings);	    			
    		}
    		// read an integer array
    		else if(item == 6) {
    		    // Each int takes 4 bytes.
    		    int size = readSize(dBody, 4);            
                
                // read integer data into an array
    			int[] array = new int[size];  
                for(int n = 0; n < size; ++n) { 
    			    array[n] = readSwappedInt(dBody);
                }
                values.addElement(array);	    			
    		}	  	    
            // read a null object
    		else if(item == 10) {
                values.addElement(null);
    		}
    	} 
    }	
    
	/** Reads an element count and checks that the remaining data can hold
	 *  that many elements of at least the given size in bytes.
	 *  @return element count
	 *  @throws IOException if the count does not fit the remaining data
	 */
	private static int readSize(DataInputStream input, int itemSize) throws IOException {
		int size = readSwappedInt(input);
		// Rejects a count that could not fit in the remaining data before any array is allocated.
		// Example: with 10 bytes left and an item size of 4, at most 2 is accepted, since the
		// division rounds down.
		if(size < 0 || size > input.available() / itemSize) {
			throw new IOException("e09" + sessionTag());
		}
		return size;
	}
    
	/**
	 * Returns an IOException containing the error message parsed from
	 * the protocol response.
	 * @param values contains deserialized data values received from the server
	 * @param expectedRequestId expected value of request id used for matching
	 *        requests and responses
	 * @return reason for a logical server session error
	 */
	public static IOException checkResponse(Vector values, Integer expectedRequestId) {
			
		// get application errors
		IOException error = null;
		
		// A null or empty response, or one whose first item equals the request id, is not an
		// error. The first item must be an Integer.
		if(values != null && values.size() > 0 && 
		   !((Integer)values.elementAt(0)).equals(expectedRequestId)) {
			// TOKEN_3000 with a message gives "e04" and prints the message. Without a message it
			// gives "e05". Any other mismatched first item gives "e06".
			if(((Integer)values.elementAt(0)).equals(TokenStack.TOKEN_3000)) {
				if(values.size() > 1) {
					System.out.println("ServException " + (String)values.elementAt(1));
					error = new IOException("e04");
				}
				else {
					error = new IOException("e05");
				}
			}
			else {
				error = new IOException("e06");
			}
		}
		return error;
	} 
	
	/** Encodes and sends data values to the server
	 * @param values vector of values to send
	 * @throws IOException if data could not be sent 
	 * or a serialization exception occurred
	 */
	private void sendValues(Vector values) throws IOException {
		
		try {
			// The byte counter grows before the write, so a failed write still counts. Any
			// failure, including unset streams, becomes "e02".
			byte[] data = encodeValues(values);
			// count bytes for stat display
			bytesSent += data.length;	
	        output.write(data);
		    output.flush();
		}
        catch(Exception e) {
        	throw new IOException("e02" + sessionTag());
	    }
		return;		
	}	
	
	/** Receives data from the server and decodes it into a vector
	 * @param values vector to which received values are appended
	 * @throws IOException if data could not be received 
	 * or a serialization exception occurred
	 */
    public final void receiveValues(Vector values) throws IOException {
		// clear existing values
		values.removeAllElements();
		        
		// cache used variables and temporary data objects
		int packetSize = 0;
		int b = 0;
		byte[] body = null;
		
		// any failure below, including size and decoding errors, is reported as "e03"
		try {			
			// set the size of header
			int headerLength = 0;
			
		    // read the header packed into a 32-bit integer using little-endian byte ordering					
			while(headerLength < 4) {        			
    			if((b = input.read()) != -1) {        				
    				// Each byte enters at bit 24 and is shifted down 8 bits, except after the
    				// fourth byte, so the first byte read ends up lowest. Bytes 09 00 00 00 give
    				// 9, and subtracting the 4 header bytes leaves a body of 5.
    				packetSize |= b << 24;
    				++headerLength;
    				if(headerLength < 4) {
    					packetSize >>>= 8;
    				}
    			} else {
    				throw new EOFException();
    			}
	        } 
			// adjust packet size to record only body size
		    packetSize -= headerLength;
		    
		    // count total number of bytes received
		    bytesReceived += headerLength;	
		    
		    // check the size in the header
		    if(packetSize <= 0 || packetSize > 165556) {
			    // The body must be 1 to 165556 bytes. The header bytes have already been counted
			    // in bytesReceived even when the size is rejected.
			    throw new IOException("e15" + sessionTag());
		    }
			// count total number of bytes received
		    bytesReceived += packetSize;

		    // allocate a byte array for body data
		    body = new byte[packetSize];
		    
		    // read the packet body into the byte array
			for(int i = 0; i < body.length;) {
    			// Reads one byte at a time until the body is full. The stream ending early is an
    			// error.
    			if((b = input.read()) != -1) {    				
    				body[i] = (byte)b;
    				++i;
    			} else {
    				throw new EOFException();
    			}
	        } 			
		    
			// decode data values from the packet body
			try {				                 			     
			    decodeValues(values, body);
			}
	    	catch(Exception e) {
	    		throw new IOException("e09" + sessionTag());
	    	}		    
		}
    	catch(Exception e) {
    		throw new IOException("e03" + sessionTag());
    	}		    
		return;		        
	}
     
    /** Creates a session hash tag equal to the lastRequestId value prepended
     *  by 'f' to mark the tag for decoding. This tag can be attached to an 
     *  exception's data content.
     * @return tag string
     */
    public static String sessionTag() {
        // The tag is "f" followed by the last request id. For example, id 42 gives "f42". It is
        // empty before the first request.
        if(lastRequestId != null) {
        	return "f" + lastRequestId.toString();
        }
        else {
        	return "";
        }
    }    
}
