/*
 * Syntax error for an unrecognised argument, carrying a default usage hint or a caller-supplied
 * message.
 */
package at.grid.cmd.command;

public class UnknownArgumentException extends CommandSyntaxException {

    public UnknownArgumentException() {
        super("Unknown argument, check usage");
    }

    public UnknownArgumentException(String message) {
        super(message);
    }

}
