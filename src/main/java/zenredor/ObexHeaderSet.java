package zenredor;

/**
 * OBEX headers by their ids (0x01 name, 0x42 type, 0xC3 length, ...).
 */
public interface ObexHeaderSet {
	public void setHeader(int id, Object value);

	public Object getHeader(int id);

	/**
	 * @return the ids of the headers that are set
	 */
	public int[] getHeaderList();
}
