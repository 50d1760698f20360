/*
 * Stand-in for JSR-179 (Location API), which no registry serves: only what
 * GETrack's readers LocationReader and LocationNmeaReader call. One location
 * fix.
 */
package javax.microedition.location;

public abstract class Location {
	public abstract boolean isValid();

	public abstract QualifiedCoordinates getQualifiedCoordinates();

	/** Speed over ground in metres per second. */
	public abstract float getSpeed();

	public abstract String getExtraInfo(String mimetype);
}
