package zenredor;

import java.io.IOException;

/**
 * A simple interface used to abstract input and output
 * on an OBEX connection.
 */
public interface ObexTransport {
	
	/**
	 * Reads received OBEX data from this transport.
	 * @return the received data
	 * @throws IOException
	 */
	public byte [] readData() throws IOException;
	
	/**
	 * Sends data on the OBEX connection
	 * @param opCode
	 * @param payload
	 */
	public void writeData( int opCode, byte [] payload ) throws IOException; 
	
	/**
	 * @return the OBEX code of the last packet
	 */
	public int getResponseCode();
	
	/**
	 * @return the headers of the last packet
	 */
	public ObexHeaderSet getHeaderSet();
	
	
	/**
	 * Body of the last packet, alongside getResponseCode and getHeaderSet.
	 */
	public ObexBody getBody();

}
