/*
 * Declares start and stop operations for objects that can be controlled.
 */
package zenredor;

public interface Controllable {
	public void stop();
	public void start();
	
}
