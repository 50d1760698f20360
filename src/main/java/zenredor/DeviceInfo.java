package zenredor;

/**
 *  Simple object for storing basic device information in
 */
public class DeviceInfo {

	/**
	 * Unknown fields read as "?" rather than null.
	 */
	public String name = "?";
	public String address = "?";
	public String type = "?";
	public String serial = "?";
	public String id = "?";
	public String status = "?";
	public boolean connected = false;
	public boolean paired = false;
	
	
}
