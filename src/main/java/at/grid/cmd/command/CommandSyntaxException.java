/*
 * Syntax error for a command; CommandDistributor.distribute catches it and shows its message to
 * the command's source.
 */
package at.grid.cmd.command;

import at.grid.cmd.UserInterfaceException;

public class CommandSyntaxException extends UserInterfaceException {

    public CommandSyntaxException() {
        super("Syntax error, check usage");
    }

    public CommandSyntaxException(String message) {
        super(message);
    }

}
