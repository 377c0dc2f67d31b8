/*
 * Checked exception for user interface failures, optionally carrying a message text.
 */
package at.grid.cmd;

public class UserInterfaceException extends Exception {

    /**
     * The detail message stays null here.
     */
    public UserInterfaceException() {

    }

    public UserInterfaceException(String message) {
        super(message);
    }
}
