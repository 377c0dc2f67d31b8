/*
 * Exception whose default message says that another target is already locked; callers may supply
 * their own message instead.
 */
package at.grid.cmd.command;

import at.grid.cmd.UISystemException;

public class SecondTargetlockException extends UISystemException {

    public SecondTargetlockException() {
        super("Another target is already locked");
    }

    public SecondTargetlockException(String message) {
        super(message);
    }

}
