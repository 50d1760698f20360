/*
 * Stand-in for a Bluetooth GPS receiver (a device). On BlueCove's emulated
 * stack it offers the Serial Port service (UUID 0x1101) and plays an NMEA
 * file line by line, one fix ($GPGGA and $GPRMC) a second, to whoever
 * connects; at the end of the file it closes the connection.
 *
 * java stubs.GpsReceiver [nmea file] [milliseconds a fix]
 */
package stubs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.OutputStream;

import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public class GpsReceiver implements Runnable {
	private final String nmeaFile;

	private final long fixMillis;

	public GpsReceiver(String nmeaFile, long fixMillis) {
		this.nmeaFile = nmeaFile;
		this.fixMillis = fixMillis;
	}

	public static void main(String[] args) {
		new GpsReceiver(args.length > 0 ? args[0] : "stubs/track.nmea",
				args.length > 1 ? Long.parseLong(args[1]) : 1000).run();
	}

	public void run() {
		try {
			StreamConnectionNotifier server = (StreamConnectionNotifier) MicroeditionConnector
					.open("btspp://localhost:" + new UUID(0x1101) + ";name=GPS receiver");
			System.out.println("GPS receiver: playing " + nmeaFile);
			while (true) {
				final StreamConnection connection = server.acceptAndOpen();
				new Thread() {
					public void run() {
						play(connection);
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void play(StreamConnection connection) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(nmeaFile));
			OutputStream out = connection.openOutputStream();
			for (String line; (line = in.readLine()) != null;) {
				if (line.startsWith("$GPGGA"))
					Thread.sleep(fixMillis);
				out.write((line + "\r\n").getBytes("US-ASCII"));
				out.flush();
			}
			in.close();
			out.close();
			connection.close();
		} catch (Exception e) {
			System.out.println("GPS receiver: " + e);
		}
	}
}
