package zenredor;

/**
 * Listener of the data sources (the GPS readers): receives each fix and the
 * state of the GPS.
 */
public interface DataSourceListener {
	/**
	 * Each call brings a new GpsFix; setState gets texts such as "GPS VALID" or "NO GPS".
	 */
	public void setInfo(GpsFix info);

	public void setState(String state);
}
