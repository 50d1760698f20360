package zenredor;

/**
 * One GPS fix: time as ddMMyyyyHHmmss, latitude and longitude in degrees
 * (south and west negative), speed in knots and altitude in metres, all as
 * FixedMath longs; and the texts that the welcome screen shows.
 */
public class GpsFix {
	public String time = null;

	public long latitude = 0;

	public long longitude = 0;

	public long speed = 0;

	public long altitude = 0;

	public boolean valid = false;

	public int satellites = 0;

	public String positionText = "";

	/** altitude and satellites */
	public String altitudeText = "";

	public String timeText = "";

	public String speedText = "";

	/**
	 * Fills the texts from the fix.
	 */
	public void format() {
		// time must hold 14 chars, ddMMyyyyHHmmss, which becomes "dd.MM.yyyy HH:mm:ss". A null
		// time leaves timeText as it was.
		if (time != null)
			timeText = time.substring(0, 2) + "." + time.substring(2, 4) + "."
					+ time.substring(4, 8) + " " + time.substring(8, 10) + ":"
					+ time.substring(10, 12) + ":" + time.substring(12, 14);
		positionText = FixedMath.toDecimalString(latitude, 9) + " "
				+ FixedMath.toDecimalString(longitude, 9);
		speedText = FixedMath.toDecimalString(speed, 6) + " kn";
		altitudeText = FixedMath.toDecimalString(altitude, 7) + " m, " + satellites
				+ " sat";
	}
}
