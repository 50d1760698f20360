/*
 * Stand-in for JSR-179 (Location API), which no registry serves: only what
 * GETrack's readers LocationReader and LocationNmeaReader call. This phone has
 * no location provider.
 */
package javax.microedition.location;

public abstract class LocationProvider {
	public static LocationProvider getInstance(Criteria criteria)
			throws LocationException {
		// Null for any criteria; JSR-179 returns null only when none match.
		return null;
	}

	public abstract Location getLocation(int timeout)
			throws LocationException, InterruptedException;
}
