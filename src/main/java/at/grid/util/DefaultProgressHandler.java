/*
 * Lets code that needs a ProgressHandler run with progress reporting switched off, because every
 * callback returns at once without doing anything.
 */
package at.grid.util;

/**
 * Default empty implementation
 *
 */
public class DefaultProgressHandler implements ProgressHandler {

	@Override
	public void progress(String info, int n) {
		// NOOP
	}

	@Override
	public void progress(int n) {
		// NOOP
	}

	@Override
	public void switchToDeterminate(int n) {
		// NOOP
	}

	@Override
	public void setDisplayName(String displayName) {
		// NOOP
	}

	@Override
	public void done() {
		// NOOP
	}

	/**
	 * The message is dropped, so no confirmation is shown.
	 */
	@Override
	public void doneWithConfirm(String message) {
		// NOOP
	}

}
