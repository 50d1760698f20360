/*
 * Stand-in for a phone or PC that receives files by Bluetooth (a device). On
 * BlueCove's emulated stack it offers OBEX Object Push (UUID 0x1105) with
 * BlueCove's javax.obex server and stores each object it is sent in a folder,
 * under the object's Name header.
 *
 * java stubs.ObexReceiver [folder]
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.bluetooth.UUID;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public class ObexReceiver extends ServerRequestHandler implements Runnable {
	private final File folder;

	public ObexReceiver(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) {
		new ObexReceiver(new File(args.length > 0 ? args[0] : "run/received")).run();
	}

	public void run() {
		try {
			folder.mkdirs();
			SessionNotifier server = (SessionNotifier) MicroeditionConnector
					.open("btgoep://localhost:" + new UUID(0x1105) + ";name=OBEX Object Push");
			System.out.println("OBEX receiver: storing in " + folder);
			while (true)
				server.acceptAndOpen(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int onPut(Operation op) {
		try {
			String name = new File((String) op.getReceivedHeaders().getHeader(HeaderSet.NAME)).getName();
			InputStream in = op.openInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			for (int n; (n = in.read(buffer)) > 0;)
				data.write(buffer, 0, n);
			in.close();
			op.close();
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			out.write(data.toByteArray());
			out.close();
			System.out.println("OBEX receiver: stored " + name);
			return ResponseCodes.OBEX_HTTP_OK;
		} catch (Exception e) {
			e.printStackTrace();
			return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
		}
	}
}
