package zenredor;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Finds Bluetooth devices and, on the one the user selects in the
 * BluetoothDeviceList, the service searched for. Hands the select, search and
 * back commands on to its listener.
 */
public class BluetoothRegistry implements CommandListener, DiscoveryListener {

	public static Command selectCommand = new Command("Select", Command.SCREEN, 1);

	public static Command searchCommand = new Command("Search", Command.SCREEN, 2);

	public static Command backCommand = new Command("Back", Command.BACK, 1);

	/**
	 * Holds the registry constructed last.
	 */
	public static CommandListener commandListener = null;

	/**
	 * Cleared by each inquiry. Its order must match the device list, whose selected index picks
	 * the device here.
	 */
	public static Vector foundDevices = new Vector();

	/** the UUIDs searched for */
	public UUID[] searchUuids = null;

	private BluetoothListener listener;

	private DiscoveryAgent agent = null;

	private BluetoothDeviceList deviceList = null;

	private int accessCode = DiscoveryAgent.GIAC;

	private ServiceRecord serviceRecord = null;

	public BluetoothRegistry(MIDlet midlet, BluetoothListener listener) {
		this.listener = listener;
		commandListener = this;
	}

	/**
	 * Readies the local device and the device list.
	 */
	public void init() {
		deviceList = new BluetoothDeviceList();
		try {
			// On failure only a warning is logged, and agent stays null.
			agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
		} catch (Exception e) {
			DebugLog.logWarn("Bluetooth: " + e + "\n");
		}
	}

	/**
	 * Starts a device inquiry; the devices found are shown in the device list,
	 * and the one selected is searched for the services with these UUIDs.
	 */
	public void searchDevices(int accessCode, UUID[] uuids, boolean obex) {
		this.accessCode = accessCode;
		this.searchUuids = uuids;
		inquire();
	}

	private void inquire() {
		foundDevices.removeAllElements();
		deviceList.showMessage("Searching...");
		try {
			// Cancels a running inquiry so that a new one can start; when none runs, cancelInquiry
			// returns false.
			agent.cancelInquiry(this);
			agent.startInquiry(accessCode, this);
		} catch (Exception e) {
			DebugLog.logWarn("Bluetooth: " + e + "\n");
			// Shows what was found so far, so the list does not keep saying "Searching...".
			deviceList.refreshDevices();
		}
	}

	public BluetoothDeviceList getDeviceList() {
		return deviceList;
	}

	/**
	 * @return the service found on the selected device, null if none
	 */
	public ServiceRecord getServiceRecord() {
		return serviceRecord;
	}

	public void commandAction(Command command, Displayable d) {
		if (command == backCommand) {
			if (agent != null)
				agent.cancelInquiry(this);
			listener.blueCommand(backCommand, d);
		} else if (command.getLabel().equals(searchCommand.getLabel())) {
			inquire();
			listener.blueCommand(searchCommand, d);
		} else if (foundDevices.size() > 0) {
			RemoteDevice device = (RemoteDevice) foundDevices
					.elementAt(((List) d).getSelectedIndex());
			// Cleared so that a search finding nothing leaves getServiceRecord() returning null.
			serviceRecord = null;
			deviceList.showMessage("Searching services...");
			try {
				// A null attribute set asks for the default attributes only.
				agent.searchServices(null, searchUuids, device, this);
			} catch (Exception e) {
				DebugLog.logWarn("Bluetooth: " + e + "\n");
				// The listener hears select at once, with serviceRecord still null.
				listener.blueCommand(selectCommand, d);
			}
		}
	}

	public void deviceDiscovered(RemoteDevice device, DeviceClass cod) {
		foundDevices.addElement(device);
	}

	public void inquiryCompleted(int discType) {
		deviceList.refreshDevices();
	}

	public void servicesDiscovered(int transID, ServiceRecord[] records) {
		// Keeps the first record; later batches of the same search are ignored.
		if (serviceRecord == null && records.length > 0)
			serviceRecord = records[0];
	}

	public void serviceSearchCompleted(int transID, int respCode) {
		// Sent whatever respCode says; the listener reads the result from getServiceRecord().
		listener.blueCommand(selectCommand, deviceList);
	}
}
