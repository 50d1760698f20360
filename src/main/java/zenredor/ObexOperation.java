package zenredor;

import java.io.IOException;

import javax.microedition.io.ContentConnection;

/**
 * A <code>ContentConnection</code> for an OBEX operation such as
 * GET and PUT, with additional methods to retrieve and send headers:
 * <code>getHeaderSet</code> and <code>sendHeaders</code>.
 */
public interface ObexOperation extends ContentConnection {
	
	/**
     * Retrieves the headers of this operation.
     * 
     * @return the headers received for this request
     * @exception IOException if an error occurs
     */
    public ObexHeaderSet getHeaderSet() throws IOException;
    
    /**
     * Sends headers for this operation.
     *
     * @param headers headers to send
     * @exception IOException if an error occurs
     */
    public void sendHeaders( ObexHeaderSet headers ) throws IOException;

}
