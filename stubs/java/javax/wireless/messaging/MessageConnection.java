/*
 * Stand-in for JSR-205 (Wireless Messaging API 2.0), which no registry serves:
 * only what GETrack calls. The connection that Connector.open("mms://...") returns.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	public Message newMessage(String type);

	public void send(Message msg) throws IOException;
}
