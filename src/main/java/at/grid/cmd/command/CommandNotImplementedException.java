/*
 * Exception for a command with no implementation behind it; its message is generic, names the
 * command's action, or is given by the caller.
 */
package at.grid.cmd.command;

import at.grid.cmd.target.CommandTargetException;

public class CommandNotImplementedException extends CommandTargetException {

    public CommandNotImplementedException() {
        super("This command is not yet implemented");
    }

    public CommandNotImplementedException(Command com) {
        // Names the action as Command parsed it, lower-cased and without any target prefix, unless
        // setAction replaced it.
        super("The command '" + com.getAction() + "' is not yet implemented");
    }

    public CommandNotImplementedException(String message) {
        super(message);
    }

}
