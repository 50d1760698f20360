package zenredor;

/**
 * Provides the data that the ObexPushSender sends.
 */
public interface DataProvider {
	public byte[] getData();
}
