/*
 * CommandDistributor.distribute throws this when no common, named or current target takes the
 * command, then reports it as a syntax error.
 */
package at.grid.cmd.command;

public class UnknownCommandException extends CommandSyntaxException {

    public UnknownCommandException() {
        super("Unknown command");
    }

    public UnknownCommandException(String message) {
        super(message);
    }

}
