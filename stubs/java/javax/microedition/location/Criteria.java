/*
 * Stand-in for JSR-179 (Location API), which no registry serves: only what
 * GETrack's readers a and av call. The criteria for choosing a provider.
 */
package javax.microedition.location;

public class Criteria {
}
