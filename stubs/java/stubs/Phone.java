/*
 * Starts the phone for the README's start command and the tests: BlueCove's
 * emulated Bluetooth in this JVM, the stand-in devices (GpsReceiver,
 * ObexReceiver) each on an emulated stack of its own, and the phone's stack
 * for every other thread; then MicroEmulator's window with GETrack. The
 * devices end with the JVM, when the window closes.
 *
 * java stubs.Phone [nmea file] [received folder]
 */
package stubs;

import java.io.File;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

public class Phone {

	public static void startBluetooth(String nmeaFile, long fixMillis, File received)
			throws Exception {
		BlueCoveImpl.setConfigProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emulator.properties", "stubs/bluecove.emulator.properties");
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.runNewEmulatorStack(new GpsReceiver(nmeaFile, fixMillis));
		EmulatorTestsHelper.runNewEmulatorStack(new ObexReceiver(received));
		EmulatorTestsHelper.useThreadLocalEmulator();
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
	}

	public static void main(String[] args) throws Exception {
		startBluetooth(args.length > 0 ? args[0] : "stubs/track.nmea", 1000,
				new File(args.length > 1 ? args[1] : "run/received"));
		org.microemu.app.Main.main(new String[] { "--usesystemclassloader", "--impl",
				"org.microemu.cldc.file.FileSystem", "getrack.GETrack" });
	}
}
