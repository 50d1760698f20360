/*
 * Runs a thread that waits until the MIDlet is recording, then keeps asking a default-criteria
 * location provider for a location. It fills a new GpsFix from each location through fill and
 * hands it to BluetoothGpsReader.deliver, which formats it for the listener and reports GPS VALID
 * or GPS INVALID. Subclasses change only fill. stop just clears running, so the thread ends after
 * its current wait.
 */
package zenredor;

import getrack.GETrack;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/**
 * Reads fixes from the phone's own location provider (JSR-179): takes the
 * Location's coordinates, speed and altitude.
 */
public class LocationReader implements Controllable, Runnable {

	protected GETrack midlet;

	protected boolean running = false;

	public LocationReader(GETrack midlet, String url) {
		this.midlet = midlet;
	}

	public void start() {
		running = true;
		new Thread(this).start();
	}

	public void stop() {
		running = false;
	}

	public void run() {
		try {
			BluetoothGpsReader.awaitRecording(midlet);
			LocationProvider provider = LocationProvider.getInstance(new Criteria());
			while (running) {
				// Blocks for up to 60 seconds; a timeout throws, which ends the thread through the
				// catch below.
				Location location = provider.getLocation(60);
				// Checked again because stop may come during that wait; a location arriving after
				// it is not delivered.
				if (!running)
					break;
				GpsFix fix = new GpsFix();
				fill(location, fix);
				BluetoothGpsReader.deliver(midlet, fix);
				if (midlet.gpsReadDelay > 0)
					Thread.sleep(100 * midlet.gpsReadDelay);
			}
		} catch (Exception e) {
			DebugLog.logWarn("Location: " + e + "\n");
			// A stop is not reported as a problem.
			if (running)
				midlet.setState("GPS PROBLEM");
		}
	}

	/**
	 * Fills the fix from the location: now as its time, speed from m/s to
	 * knots.
	 */
	protected void fill(Location location, GpsFix fix) {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		now.setTime(new Date());
		// Calendar months count from zero, hence the +1; the field order matches the positions
		// GpsFix.format cuts.
		fix.time = GETrack.formatInt(2, now.get(Calendar.DAY_OF_MONTH))
				+ GETrack.formatInt(2, now.get(Calendar.MONTH) + 1)
				+ GETrack.formatInt(4, now.get(Calendar.YEAR))
				+ GETrack.formatInt(2, now.get(Calendar.HOUR_OF_DAY))
				+ GETrack.formatInt(2, now.get(Calendar.MINUTE))
				+ GETrack.formatInt(2, now.get(Calendar.SECOND));
		fix.valid = location.isValid();
		QualifiedCoordinates c = location.getQualifiedCoordinates();
		if (c != null) {
			fix.latitude = FixedMath.bits(c.getLatitude());
			fix.longitude = FixedMath.bits(c.getLongitude());
			fix.altitude = FixedMath.bits(c.getAltitude());
		}
		// Metres per second times 3600 over 1852 metres per nautical mile: 10 m/s gives about
		// 19.44 kn.
		fix.speed = FixedMath.bits(location.getSpeed() * 3600.0 / 1852.0);
	}
}
