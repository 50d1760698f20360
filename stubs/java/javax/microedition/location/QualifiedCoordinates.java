/*
 * Stand-in for JSR-179 (Location API), which no registry serves: only what
 * GETrack's readers LocationReader and LocationNmeaReader call. Coordinates in
 * degrees, altitude in metres.
 */
package javax.microedition.location;

public abstract class QualifiedCoordinates {
	public abstract double getLatitude();

	public abstract double getLongitude();

	public abstract float getAltitude();
}
