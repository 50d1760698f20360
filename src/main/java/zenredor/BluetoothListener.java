package zenredor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Listener of the BluetoothRegistry: receives its select, search and back
 * commands.
 */
public interface BluetoothListener {
	/**
	 * d is the screen the command came from, or the device list once a service search ends.
	 */
	public void blueCommand(Command command, Displayable d);
}
