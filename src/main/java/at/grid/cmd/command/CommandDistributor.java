package at.grid.cmd.command;

import at.grid.cmd.application.CommonApplication;
import at.grid.cmd.application.Message;
import at.grid.cmd.application.MessageApplication;
import at.grid.cmd.application.TargetApplication;
import at.grid.cmd.target.CommandTarget;
import at.grid.cmd.target.CommonTarget;
import at.grid.cmd.target.MessageTarget;
import at.grid.cmd.target.TargetLockedException;
import at.grid.cmd.target.UnknownTargetException;
import at.grid.cmd.terminal.NullTerminal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Class for distributing commands from terminals
 *
 */

public abstract class CommandDistributor {

    protected CommonApplication commonApp;
    private CommonTarget common;
    private MessageTarget message;
    private TargetApplication targetApp;
    private MessageApplication messageApp;
    private boolean haderror = false;
    private String errormessage;

    public CommandDistributor() {
        this("Version not defined");
    }

    public CommandDistributor(String version) {
        // The application objects must exist before the internal targets take them, and commonApp
        // must exist before setVersion.
        this.initialiseApplicationObjects();
        this.initialiseInternalTargets();
        this.setVersion(version);
    }

    private final void initialiseApplicationObjects() {
        this.messageApp = new MessageApplication(100, 100);
        this.targetApp = new TargetApplication(this);
        this.commonApp = new CommonApplication(this);
    }

    private final void initialiseInternalTargets() {
        this.common = new CommonTarget(this, this.commonApp, this.targetApp);
        this.message = new MessageTarget(this, this.messageApp);
        // Only the message target is registered. The common target is consulted directly in
        // distribute instead.
        this.targetApp.addTarget(this.message);
    }

    public void connectTarget(CommandTarget target) {
        this.targetApp.addTarget(target);
    }

    /**
     * @return message application
     */
    public MessageApplication getMessageHandler() {
        return this.messageApp;
    }

    /**
     * @param version version
     */
    public void setVersion(String version) {
        this.commonApp.setVersion(version);
    }

    /**
     * The default command distribution method which finds this general targets
     * as well as direct and current targets
     *
     * @param com command to distribute
     */
    public final void distribute(Command com) {
        try {
            // Only the flag is reset. After a successful run, getErrorMessage still returns the
            // text of the last error.
            this.haderror = false;
            // Shortcuts are replaced first, so "x" is already "exit" when the common target checks
            // the command.
            this.replaceShortcut(com);
            // The common target is asked first. Only if it declines is the explicit target used,
            // and then the current target.
            if (this.common.hasCommand(com)) {
                this.common.execute(com);

            } else if (com.hasTarget()) {
                this.targetApp.getTarget(com.getTarget()).execute(com);

            } else {
                if (this.targetApp.hasCurrentTarget()) {
                    this.targetApp.getCurrentTarget().execute(com);

                } else {
                    // UnknownCommandException extends CommandSyntaxException, so the catch below
                    // reports it to the source.
                    throw new UnknownCommandException();
                }
            }
        } catch (CommandSyntaxException except) {
            this.sendErrorMessage(except.getMessage(), com);

        } catch (UnknownTargetException except) {
            // A null message gets a generic text instead.
            if (except.getMessage() == null) {
                this.sendErrorMessage("Unknown target", com);

            } else {
                this.sendErrorMessage(except.getMessage(), com);
            }
        }
    }

    /**
     * Select target
     *
     * @param t target
     * @throws TargetLockedException
     * @throws UnknownTargetException
     */
    public void setTarget(String t)
            throws TargetLockedException, UnknownTargetException {
        this.targetApp.select(t);
    }

    /**
     * Display an error message and set error flag
     *
     * @param text error message
     * @param com command whose source receives the message
     */
    public final void sendErrorMessage(String text, Command com) {
        // The command must have a non-null source to receive the error.
        com.getSource().displayMessage(
                this.messageApp.newMessage(
                        text,
                        "Distributor",
                        1,
                        Message.ERROR));
        this.haderror = true;
        this.errormessage = text;
    }

    /**
     * Replace the internal shortcuts, namely exit (x), runmacro (r), target (t)
     * And dir (ls)
     *
     * @param com Command
     */
    public final void replaceInternalShortcut(Command com) {
        String action = com.getAction();
        // Matches are exact and case-sensitive. parseText lowercases the action, but setAction
        // does not.
        if (action.equals("x")) {
            com.setAction("exit");
        } else if (action.equals("r")) {
            com.setAction("runmacro");
        } else if (action.equals("t")) {
            com.setAction("target");
        } else if (action.equals("ls")) {
            com.setAction("dir");
        }
    }

    /**
     * Replace external shortcuts. This method is called before direct
     * or current targets have been determined and can be used to make necessary
     * changes to the command or replace it
     *
     * @param com Command
     */
    public void replaceShortcut(Command com) {
        this.replaceInternalShortcut(com);
    }

    /**
     * @return current dir
     */
    public File getCurrentDir() {
        return this.commonApp.getCurrentDir();
    }

    /**
     * @param message error message
     */
    public void setError(String message) {
        this.haderror = true;
        this.errormessage = message;
    }

    /**
     * @return true if an error was encountered
     */
    public boolean hadError() {
        return this.haderror;
    }

    /**
     * @return error message
     */
    public String getErrorMessage() {
        return this.errormessage;
    }

    /**
     * Run macros
     *
     * @param filename filename
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void runMacro(String filename)
            throws FileNotFoundException, IOException {
        // Messages go to a new NullTerminal instead of a caller-supplied source.
        this.commonApp.runMacro(filename, false, new NullTerminal());
    }

    /**
     * Run string entered as a macro in the current thread
     * @param macro commands
     * @param src source that can receive messages
     */
    public void runMacroString(String macro, CommandSource src) {
        this.commonApp.runMacroString(macro, false, src);
    }

}
