/*
 * Stand-in for JSR-205 (Wireless Messaging API 2.0), which no registry serves:
 * only what GETrack calls. A message to be sent.
 */
package javax.wireless.messaging;

public interface Message {
	public void setAddress(String address);
}
