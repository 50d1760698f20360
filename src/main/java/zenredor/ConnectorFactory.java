/*
 * Wraps a JSR-82 OBEX client session in the program's ObexClientConnection and ObexOperation
 * types. Each header set that crosses over is copied: outgoing ones go into a set made by the
 * session, and incoming ones go into a DefaultHeaderSet, so callers only ever see ObexHeaderSet.
 * Session forwards connect, disconnect and put to the ClientSession. Put returns a Put that holds
 * the same session, so its sendHeaders can convert headers too.
 */
package zenredor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;

/**
 * Opens OBEX client connections: hands the btgoep URL to Connector.open and
 * returns an ObexClientConnection over the javax.obex.ClientSession.
 */
public class ConnectorFactory {

	public static Connection open(String url) throws IOException {
		// The cast requires the URL to open a ClientSession; any other kind of connection makes it
		// throw ClassCastException.
		return new Session((ClientSession) Connector.open(url));
	}

	/**
	 * Copies the headers into a fresh header set of the session: the session
	 * refuses header sets that it did not create for the request.
	 */
	static HeaderSet toSession(ClientSession session, ObexHeaderSet headers) {
		// A null set maps to null rather than to an empty set, which leaves the session to handle
		// the absence of headers.
		if (headers == null)
			return null;
		HeaderSet result = session.createHeaderSet();
		int[] ids = headers.getHeaderList();
		for (int i = 0; i < ids.length; i++)
			result.setHeader(ids[i], headers.getHeader(ids[i]));
		return result;
	}

	static ObexHeaderSet fromSession(HeaderSet headers) throws IOException {
		// The result is never null, so callers can read headers without a null check even when the
		// session returned none.
		ObexHeaderSet result = new DefaultHeaderSet();
		// BlueCove answers null, not an empty list, for a set without headers
		int[] ids = headers == null ? null : headers.getHeaderList();
		for (int i = 0; ids != null && i < ids.length; i++)
			result.setHeader(ids[i], headers.getHeader(ids[i]));
		return result;
	}

	static class Session implements ObexClientConnection {
		private ClientSession session;

		Session(ClientSession session) {
			this.session = session;
		}

		public ObexHeaderSet createHeaderSet() {
			return new DefaultHeaderSet();
		}

		public ObexHeaderSet connect(ObexHeaderSet headers) throws IOException {
			return fromSession(session.connect(toSession(session, headers)));
		}

		public ObexHeaderSet disconnect(ObexHeaderSet headers) throws IOException {
			return fromSession(session.disconnect(toSession(session, headers)));
		}

		public ObexOperation put(ObexHeaderSet headers) throws IOException {
			// Put keeps the session as well as the operation, because headers sent later must be
			// built by this same session.
			return new Put(session, session.put(toSession(session, headers)));
		}

		public void close() throws IOException {
			session.close();
		}
	}

	static class Put implements ObexOperation {
		private ClientSession session;

		private Operation operation;

		Put(ClientSession session, Operation operation) {
			this.session = session;
			this.operation = operation;
		}

		public ObexHeaderSet getHeaderSet() throws IOException {
			// Received headers come back as a fresh DefaultHeaderSet, which is empty when the
			// operation reports none.
			return fromSession(operation.getReceivedHeaders());
		}

		public void sendHeaders(ObexHeaderSet headers) throws IOException {
			operation.sendHeaders(toSession(session, headers));
		}

		public String getType() {
			return operation.getType();
		}

		public String getEncoding() {
			return operation.getEncoding();
		}

		public long getLength() {
			return operation.getLength();
		}

		public InputStream openInputStream() throws IOException {
			return operation.openInputStream();
		}

		public DataInputStream openDataInputStream() throws IOException {
			return operation.openDataInputStream();
		}

		public OutputStream openOutputStream() throws IOException {
			return operation.openOutputStream();
		}

		public DataOutputStream openDataOutputStream() throws IOException {
			return operation.openDataOutputStream();
		}

		public void close() throws IOException {
			operation.close();
		}
	}
}
