package zenredor;

import getrack.GETrack;

import javax.microedition.location.Location;

/**
 * Reads fixes from the phone's own location provider (JSR-179), parsing the
 * NMEA sentences that the Location carries as extra info with BluetoothGpsReader's parser.
 */
public class LocationNmeaReader extends LocationReader {

	public LocationNmeaReader(GETrack midlet, String url) {
		super(midlet, url);
	}

	protected void fill(Location location, GpsFix fix) {
		String nmea = location.getExtraInfo("application/X-jsr179-location-nmea");
		// Each '$' starts a sentence, so several sentences in one string all reach parse. Without
		// NMEA the fix stays new and invalid.
		int start = nmea == null ? -1 : nmea.indexOf('$');
		while (start >= 0) {
			int end = nmea.indexOf('$', start + 1);
			// trim drops the CR/LF between sentences.
			BluetoothGpsReader.parse(nmea.substring(start, end < 0 ? nmea.length() : end).trim(), fix);
			start = end;
		}
	}
}
