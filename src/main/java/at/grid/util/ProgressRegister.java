/*
 * Single-method hook that accepts a ProgressHandler to register.
 */
package at.grid.util;

public interface ProgressRegister {

	void register(ProgressHandler handler);

}
