/*
 * Stand-in for JSR-179 (Location API), which no registry serves: only what
 * GETrack's readers a and av call.
 */
package javax.microedition.location;

public class LocationException extends Exception {
}
