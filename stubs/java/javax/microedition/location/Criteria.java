/*
 * Stand-in for JSR-179 (Location API), which no registry serves: only what
 * GETrack's readers LocationReader and LocationNmeaReader call. The criteria
 * for choosing a provider.
 */
package javax.microedition.location;

public class Criteria {
}
