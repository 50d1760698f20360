package zenredor;

import getrack.GETrack;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Reads NMEA from a Bluetooth GPS receiver (gpsUrl, btspp://...): parses
 * $GPRMC and $GPGGA into a fix and hands each fix and the GPS state on to
 * the listener.
 */
public class BluetoothGpsReader implements Controllable, Runnable {

	private GETrack midlet;

	private String url;

	private StreamConnection connection = null;

	private InputStream in = null;

	private boolean running = false;

	/**
	 * One fix shared by all sentences read: $GPGGA fills satellites and altitude, and the next
	 * $GPRMC keeps them and completes the fix.
	 */
	private GpsFix fix = new GpsFix();

	public BluetoothGpsReader(GETrack midlet, String url) {
		this.midlet = midlet;
		this.url = url;
	}

	public void start() {
		running = true;
		new Thread(this).start();
	}

	/**
	 * Clearing running before the close keeps run() from reporting the end of stream that this
	 * close causes as NO GPS.
	 */
	public void stop() {
		running = false;
		try {
			if (in != null)
				in.close();
			if (connection != null)
				connection.close();
		} catch (IOException e) {
		}
	}

	public void run() {
		try {
			awaitRecording(midlet);
			connection = (StreamConnection) Connector.open(url);
			in = connection.openInputStream();
		} catch (Exception e) {
			DebugLog.logWarn("GPS: " + e + "\n");
			midlet.setState("GPS PROBLEM");
			return;
		}
		StringBuffer line = new StringBuffer();
		byte[] buffer = new byte[256];
		try {
			while (running) {
				int n = in.read(buffer);
				if (n < 0)
					break;
				for (int i = 0; i < n; i++) {
					// NMEA is ASCII, so each byte is taken as one char.
					char ch = (char) buffer[i];
					// CR and LF both end a sentence; the empty line between a CR and its LF fails
					// the length check and is skipped.
					if (ch == '\n' || ch == '\r') {
						if (line.length() > 0 && parse(line.toString(), fix))
							deliver(midlet, fix);
						line.setLength(0);
					} else {
						line.append(ch);
					}
				}
				// gpsReadDelay counts tenths of a second: 3 sleeps 300 ms after each read.
				if (midlet.gpsReadDelay > 0)
					Thread.sleep(100 * midlet.gpsReadDelay);
			}
		} catch (Exception e) {
			DebugLog.logWarn("GPS: " + e + "\n");
		}
		// Only an end that stop() did not ask for is reported: end of stream or a read error. The
		// last fix is marked invalid so the logger stops adding it.
		if (running) {
			if (midlet.getInfo() != null)
				midlet.getInfo().valid = false;
			midlet.setState("NO GPS");
		}
		stop();
	}

	/**
	 * GETrack starts its data source before it sets recording: a source that
	 * fails or ends at once must not report before that, or GETrack's
	 * "recording" would overwrite the report.
	 */
	static void awaitRecording(GETrack midlet) throws InterruptedException {
		while (!midlet.recording)
			Thread.sleep(10);
	}

	/**
	 * Hands a complete fix on to the listener.
	 */
	static void deliver(DataSourceListener listener, GpsFix fix) {
		// A fresh copy, because the reader goes on filling its own fix while the listener holds
		// this one.
		GpsFix info = new GpsFix();
		info.time = fix.time;
		info.latitude = fix.latitude;
		info.longitude = fix.longitude;
		info.speed = fix.speed;
		info.altitude = fix.altitude;
		info.valid = fix.valid;
		info.satellites = fix.satellites;
		info.format();
		listener.setInfo(info);
		listener.setState(info.valid ? "GPS VALID" : "GPS INVALID");
	}

	/**
	 * Parses one NMEA sentence into the fix: $GPRMC gives time, date, status,
	 * position and speed, $GPGGA satellites and altitude.
	 * 
	 * @return true when the sentence was a $GPRMC, which completes a fix
	 */
	public static boolean parse(String sentence, GpsFix fix) {
		// Cuts off the checksum so that the last field holds no '*'.
		int star = sentence.indexOf('*');
		if (star >= 0)
			sentence = sentence.substring(0, star);
		Vector f = new Vector();
		int start = 0;
		// Empty fields are kept so indices stay fixed: "a,,b" gives a, an empty field, then b.
		for (int comma; (comma = sentence.indexOf(',', start)) >= 0; start = comma + 1)
			f.addElement(sentence.substring(start, comma));
		f.addElement(sentence.substring(start));
		try {
			// At least ten fields are needed to reach the date at index 9.
			if ("$GPRMC".equals(f.elementAt(0)) && f.size() >= 10) {
				String time = (String) f.elementAt(1);
				String date = (String) f.elementAt(9);
				fix.valid = "A".equals(f.elementAt(2));
				// ddmmyy and hhmmss(.ss) become ddmm + "20" + yy + hhmmss; fractional seconds are
				// dropped.
				if (time.length() >= 6 && date.length() >= 6)
					fix.time = date.substring(0, 4) + "20" + date.substring(4, 6)
							+ time.substring(0, 6);
				// Position and speed change only on status A; on V they keep their last values,
				// while time and valid are still set.
				if (fix.valid) {
					fix.latitude = degrees((String) f.elementAt(3),
							(String) f.elementAt(4));
					fix.longitude = degrees((String) f.elementAt(5),
							(String) f.elementAt(6));
					fix.speed = FixedMath.fromString((String) f.elementAt(7));
				}
				return true;
			}
			if ("$GPGGA".equals(f.elementAt(0)) && f.size() >= 10) {
				// An empty or broken field throws, so it and the fields after it keep their old
				// values.
				fix.satellites = Integer.parseInt((String) f.elementAt(7));
				fix.altitude = FixedMath.fromString((String) f.elementAt(9));
			}
		} catch (RuntimeException e) {
			// an empty or broken field: the fix keeps its last value
		}
		return false;
	}

	/**
	 * ddmm.mmmm (or dddmm.mmmm) and N, S, E or W to degrees, south and west
	 * negative.
	 */
	public static long degrees(String value, String hemisphere) {
		long hundred = FixedMath.fromInt(100);
		long v = FixedMath.fromString(value);
		// Example: 4807.038 gives 48 degrees, and 7.038 minutes / 60 added gives 48.1173.
		long deg = FixedMath.floor(FixedMath.div(v, hundred));
		long result = FixedMath.add(deg, FixedMath.div(
				FixedMath.sub(v, FixedMath.mul(deg, hundred)),
				FixedMath.fromInt(60)));
		if ("S".equals(hemisphere) || "W".equals(hemisphere))
			result = FixedMath.sub(0L, result);
		return result;
	}
}
