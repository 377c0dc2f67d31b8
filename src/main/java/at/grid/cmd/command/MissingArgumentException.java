/*
 * Syntax error for an absent argument; as a CommandSyntaxException it falls under the same catch
 * in CommandDistributor.distribute.
 */
package at.grid.cmd.command;

public class MissingArgumentException extends CommandSyntaxException {

    public MissingArgumentException() {
        super("Missing argument, check usage");
    }

    public MissingArgumentException(String message) {
        super(message);
    }

}
