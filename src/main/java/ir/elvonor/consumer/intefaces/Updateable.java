/*
 * Declares a single no-argument update() callback that implementing classes must provide.
 */
package ir.elvonor.consumer.intefaces;

public interface Updateable {
	public void update();
}
