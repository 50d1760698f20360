/*
 * Keeps header values keyed by their id boxed as an Integer, since a Hashtable takes only object
 * keys.
 */
package zenredor;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An ObexHeaderSet kept in a Hashtable.
 */
public class DefaultHeaderSet implements ObexHeaderSet {
	private Hashtable headers = new Hashtable();

	public void setHeader(int id, Object value) {
		// Hashtable rejects null values, so setting null removes the header instead, and
		// getHeaderList never lists an id without a value.
		if (value == null)
			headers.remove(new Integer(id));
		else
			headers.put(new Integer(id), value);
	}

	public Object getHeader(int id) {
		return headers.get(new Integer(id));
	}

	public int[] getHeaderList() {
		int[] result = new int[headers.size()];
		int i = 0;
		for (Enumeration e = headers.keys(); e.hasMoreElements(); i++)
			result[i] = ((Integer) e.nextElement()).intValue();
		return result;
	}
}
