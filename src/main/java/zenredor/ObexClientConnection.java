package zenredor;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * OBEX client connection: creates header sets and performs the
 * CONNECT, DISCONNECT and PUT operations.
 */
public interface ObexClientConnection extends Connection {

    /**
     * Creates a header set for use with this connection.
     * 
     * @return a new header set
     */
    public ObexHeaderSet createHeaderSet();

    /**
     * Connects to the server using the OBEX CONNECT command.
     * 
     * @param headers
     *            the headers to send in the CONNECT request
     * @return the headers received for the OBEX CONNECT request
     * @exception IOException
     *                if an error occurs
     */
    public ObexHeaderSet connect(ObexHeaderSet headers) throws IOException;

    /**
     * Disconnects from the server using the OBEX DISCONNECT command.
     * 
     * @param headers
     *            the headers to send in the DISCONNECT request
     * @return the headers received for the OBEX DISCONNECT request
     * @exception IOException
     *                if an error occurs
     */
    public ObexHeaderSet disconnect(ObexHeaderSet headers) throws IOException;

    /**
     * OBEX PUT.
     * 
     * @param headers
     *            the headers to send in the PUT request
     * @return an object for controlling the PUT operation
     * @exception IOException
     *                if an error occurs
     */
    public ObexOperation put(ObexHeaderSet headers) throws IOException;

}
