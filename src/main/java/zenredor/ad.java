package zenredor;

/**
 * Listener of the data sources (the GPS readers): receives each fix and the
 * state of the GPS.
 */
public interface ad {
	public void setInfo(w info);

	public void setState(String state);
}
