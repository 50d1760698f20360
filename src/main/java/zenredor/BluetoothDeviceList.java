/*
 * Implicit LCDUI list screen that shows either one status message or the friendly names of devices
 * in BluetoothRegistry.foundDevices; its Select, Search and back commands all go to the registry's
 * shared command listener.
 */
package zenredor;

import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

public class BluetoothDeviceList extends List {

	public BluetoothDeviceList(){
		super("Bluetooth devices", List.IMPLICIT);
		
		Command selectCommand = new Command("Select", Command.SCREEN, 1);
        Command searchCommand = new Command("Search", Command.SCREEN, 2);

        addCommand(selectCommand);
        addCommand(searchCommand);
        addCommand(BluetoothRegistry.backCommand);

        // Making Select the select command means choosing an entry fires it in place of the list's
        // default select command.
        this.setSelectCommand(selectCommand);

        this.setCommandListener(BluetoothRegistry.commandListener);
		
	}
	
	public void showMessage( String text ){
		super.deleteAll();
		this.append(text, null);
	}
	
	public void refreshDevices(){
		super.deleteAll();
        if (BluetoothRegistry.foundDevices.size() > 0) {
            for (int i = 0; i < BluetoothRegistry.foundDevices.size(); i++) {
                try {
					// Passing false lets the stack return a known name without querying the remote
					// device; a failure is printed and that device is left out.
					this.append( 
					        ((RemoteDevice)BluetoothRegistry.foundDevices.elementAt(i)).
					                getFriendlyName(false),
					                null);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        } else {
            this.append("[No Device Found]", null);
        }		
	}
}
