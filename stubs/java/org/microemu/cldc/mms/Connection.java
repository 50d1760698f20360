/*
 * Stand-in for an MMSC (a phone operator's multimedia message centre) behind the
 * JSR-205 "mms" connection. MicroEmulator's Connector finds this class for
 * mms:// URLs. Each message sent is stored in the folder that the system property
 * wireless.messaging.mms.mmsc names: N.txt holds its address, subject and parts,
 * N-<content id> each part's bytes.
 */
package org.microemu.cldc.mms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

	public javax.microedition.io.Connection openConnection(String name, int mode,
			boolean timeouts) throws IOException {
		return new Connection();
	}

	public Message newMessage(String type) {
		return new MultipartMessage();
	}

	public synchronized void send(Message msg) throws IOException {
		MultipartMessage mms = (MultipartMessage) msg;
		File folder = new File(System.getProperty("wireless.messaging.mms.mmsc"));
		folder.mkdirs();
		int n = 1;
		while (new File(folder, n + ".txt").exists())
			n++;
		StringBuffer text = new StringBuffer();
		text.append("To: ").append(mms.getAddress()).append("\n");
		text.append("Subject: ").append(mms.getSubject()).append("\n");
		MessagePart[] parts = mms.getMessageParts();
		for (int i = 0; i < parts.length; i++) {
			text.append("Part: ").append(n + "-" + parts[i].getContentID()).append("\n");
			write(new File(folder, n + "-" + parts[i].getContentID()), parts[i].getContent());
		}
		write(new File(folder, n + ".txt"), text.toString().getBytes());
	}

	private static void write(File file, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public void close() {
	}
}
