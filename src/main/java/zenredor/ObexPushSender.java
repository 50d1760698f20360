package zenredor;

import java.io.OutputStream;

import javax.obex.HeaderSet;

/**
 * Sends data via OBEX Push Profile
 */
public class ObexPushSender extends Thread {
	public boolean cancelled = false;

	private String serviceUrl = null;

	public byte[] payload;
	public String fileName = "unknown";

	public DataProvider dataSource = null;

	/**
	 * Set remote bluetooth address
	 * 
	 * @param btAddress
	 *            remote bluetooth address of device including :
	 */
	public void setRemoteAddress(String btAddress) {
		if (btAddress != null) {
			this.serviceUrl = "btgoep"
					+ btAddress.substring(btAddress.indexOf(":"));
		}
	}

	/**
	 * Set data source for this object.
	 * 
	 */
	public void setDataSource(DataProvider source) {
		this.dataSource = source;
	}

	/**
	 * Set the file name as it will be sent in the headers.
	 * 
	 */
	public void setFileName(String theFileName) {
		this.fileName = theFileName;
	}

	/**
	 * Any failure is printed and ends the transfer; the caller is not told.
	 */
	public void run() {
		try {
			payload = this.dataSource.getData();
			ObexClientConnection connection = (ObexClientConnection) ConnectorFactory
					.open(this.serviceUrl);
			// The headers returned by CONNECT are reused as the PUT request headers.
			ObexHeaderSet headers = connection.connect(connection.createHeaderSet());

			headers.setHeader(HeaderSet.NAME, this.fileName);
			headers.setHeader(HeaderSet.TYPE, "text/plain");
			headers.setHeader(HeaderSet.LENGTH, new Long(payload.length));

			ObexOperation putOp = connection.put(headers); // Opening a put request
			OutputStream out = putOp.openOutputStream();

			int wrotelen = 0;
			// Writes in 64-byte chunks, flushing each one; for example, 150 bytes go as 64, 64,
			// 22. An empty payload still makes one zero-length write.
			do {
				int length = 64;
				if (wrotelen + length > payload.length) {
					length = payload.length - wrotelen;
				}
				out.write(payload, wrotelen, length);
				out.flush();
				wrotelen += length;
			} while (wrotelen < payload.length);

			// Order matters: the PUT is closed before DISCONNECT, then the connection.
			putOp.close();
			connection.disconnect(null);
			connection.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
