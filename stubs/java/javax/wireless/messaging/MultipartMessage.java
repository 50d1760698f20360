/*
 * Stand-in for JSR-205 (Wireless Messaging API 2.0), which no registry serves:
 * only what GETrack calls. A multipart (MMS) message.
 */
package javax.wireless.messaging;

import java.util.Vector;

public class MultipartMessage implements Message {
	private String address;

	private String subject;

	private Vector parts = new Vector();

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	public void addMessagePart(MessagePart part) {
		parts.addElement(part);
	}

	public MessagePart[] getMessageParts() {
		MessagePart[] result = new MessagePart[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
