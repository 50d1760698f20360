/*
 * Stand-in for JSR-205 (Wireless Messaging API 2.0), which no registry serves:
 * only what GETrack calls. One part of a multipart message.
 */
package javax.wireless.messaging;

public class MessagePart {
	private byte[] content;

	private String contentId;

	public MessagePart(byte[] contents, int offset, int length, String mimeType,
			String contentId, String contentLocation, String encoding) {
		content = new byte[length];
		System.arraycopy(contents, offset, content, 0, length);
		this.contentId = contentId;
	}

	public byte[] getContent() {
		return content;
	}

	public String getContentID() {
		return contentId;
	}
}
