/*
 * Stand-in for JSR-179 (Location API), which no registry serves: only what
 * GETrack's readers LocationReader and LocationNmeaReader call.
 */
package javax.microedition.location;

public class LocationException extends Exception {
}
