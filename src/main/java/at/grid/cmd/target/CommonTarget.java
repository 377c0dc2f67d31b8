/*
 * Provides the built-in commands help, pwd, cd, dir, exit, runmacro, target, macropath and
 * version, and dispatches each incoming Command to one exe method by its lowercased action. Every
 * handler except exeHelp first checks for a help request, and some also check argument or switch
 * counts; in those cases it prints a usage text to the command's source instead of acting.
 * Directory, macro and version work is delegated to the CommonApplication, and target listing and
 * selection to the TargetApplication. File errors are reported through sendErrorMessage. Unknown
 * actions and errors from target selection propagate to CommandTarget.execute, which turns them
 * into error messages.
 */
package at.grid.cmd.target;

import at.grid.cmd.UISystemException;
import at.grid.cmd.UserInterfaceException;
import at.grid.cmd.application.CommonApplication;
import at.grid.cmd.application.TargetApplication;
import at.grid.cmd.command.Command;
import at.grid.cmd.command.CommandDistributor;
import at.grid.cmd.command.UnknownCommandException;
import at.grid.cmd.util.StringTool;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Target class to handle common application commands
 * 
 * This target contains all common commands to manage command macros, files,
 * directories, commands, targets...
 * 
 */

public class CommonTarget extends CommandTarget {

  /**
   * Used by the pwd, cd, dir, runmacro, macropath, version and help handlers.
   */
  private CommonApplication commonApp;
  // Common application to link to

  private TargetApplication targetApp;
  // Target application to link to

  /**
   * Creates a new common target
   * 
   * @param distributor Reference to the application's command distributor
   * @param commonApp Common application to link to
   * @param targetApp Target application to link to
   */

  public CommonTarget(CommandDistributor distributor,
      CommonApplication commonApp, TargetApplication targetApp) {

    // The superclass constructor calls initialiseCommandList before the two fields below are
    // assigned, so that method must not touch commonApp or targetApp.
    super(distributor, "Common", "Common commands");

    this.commonApp = commonApp;
    this.targetApp = targetApp;

  }

  /**
   * Initialises the list of common commands
   */

  public void initialiseCommandList() {

    // Names are stored in lowercase to match the lowercased action in executeCommand; each name
    // added here needs a matching branch there.
    commandList.add("help");
    commandList.add("pwd");
    commandList.add("cd");
    commandList.add("dir");
    commandList.add("exit");
    commandList.add("runmacro");
    commandList.add("target");
    commandList.add("macropath");
    commandList.add("version");

  }

  /**
   * Executes a common command
   */

  public void executeCommand(Command com) throws UserInterfaceException,
  UISystemException {

    String action;

    // Lowercasing makes dispatch case-insensitive: an action of "CD" or "Cd" reaches exeCd just
    // like "cd".
    action = com.getAction().toLowerCase();

    if (action.equals("help"))
      exeHelp(com);

    else if (action.equals("pwd"))
      exePwd(com);

    else if (action.equals("cd"))
      exeCd(com);

    else if (action.equals("dir"))
      exeDir(com);

    else if (action.equals("exit"))
      exeExit(com);

    else if (action.equals("runmacro"))
      exeRunmacro(com);

    else if (action.equals("target"))
      exeTarget(com);

    else if (action.equals("macropath"))
      exeMacropath(com);

    else if (action.equals("version"))
      exeVersion(com);

    else
      throw new UnknownCommandException();

  }

  /**
   * Executes the <code>CD</code> command
   */

  protected void exeCd(Command com) {

    if (com.isHelpRequested()) {

      StringBuffer s = new StringBuffer();

      s.append("Usage: CD [newdir]\n");
      s.append("  Change working directory.");

      com.getSource().display(s.toString());
      return;

    }

    // Without an argument CD acts like PWD; otherwise only the first argument is used and any
    // further ones are ignored.
    if (com.getNoOfArgs() == 0) {

      com.getSource().display("Current directory is: " + commonApp.getCurrentDir().getAbsolutePath());

    }

    else {

      try {
        // A FileNotFoundException is reported at level 1; sendErrorMessage also records the text
        // as the distributor's error.
        commonApp.setCurrentDir(com.getArgs(0));
      }

      catch (FileNotFoundException except) {
        sendErrorMessage(except.getMessage(), 1, com);
      }

    }

  }

  /**
   * Executes the <code>DIR</code> command
   */

  protected void exeDir(Command com) {

    if (com.isHelpRequested()) {

      StringBuffer s = new StringBuffer();

      s.append("Usage: DIR\n");
      s.append("  Shows the content of the current directory.");

      com.getSource().display(s.toString());
      return;

    }

    // Lists the directory content under a heading that names the absolute path of the current
    // directory.
    com.getSource().display(
        StringTool.arraylistToString("Content of '"
            + commonApp.getCurrentDir().getAbsolutePath() + "':",
            commonApp.getDirectoryContent(), false));

  }

  /**
   * Executes the <code>EXIT</code> command
   */

  protected void exeExit(Command com) {

    if (com.isHelpRequested()) {

      StringBuffer s = new StringBuffer();

      s.append("Usage: EXIT\n");
      s.append("  Terminates the program.");

      com.getSource().display(s.toString());
      return;

    }

    // The status message must be sent first, because System.exit ends the JVM and nothing after it
    // runs.
    sendStatusMessage("Initialising program shut down", 1, com);

    // Force exit

    java.lang.System.exit(0);

  }

  /**
   * Executes the <code>RUNMACRO</code> command
   */

  protected void exeRunmacro(Command com) {

    // Wrong usage also prints the help text. Exactly one filename and at most one switch are
    // accepted, so "RUNMACRO a.mac /q /x" shows usage instead of running.
    if (com.isHelpRequested() || com.getNoOfArgs() != 1
        || com.getNoOfSwitches() > 1) {

      StringBuffer s = new StringBuffer();

      s.append("Usage: RUNMACRO filename [/q]");
      s.append("\n  Load and run a command macro. Every line of the file");
      s.append("\n  represents a command line which is interpreted and executed");
      s.append("\n  as if entered via the keyboard.");
      s.append("\n  If the macro cannot be found in the current directory,");
      s.append("\n  the common macro path will be used to search for the file.");
      s.append("\n  The switch '/q' sets the message echo of.");

      com.getSource().display(s.toString());
      return;

    }

    try {
      // The quiet flag is true only when the single allowed switch is "/q"; any other switch is
      // accepted but has no effect here.
      commonApp.runMacro(com.getArgs(0), com.hasSwitch("/q"), com.getSource());
    }

    catch (IOException except) {

      // Read and lookup failures of the macro end up as an error message, not as an exception.
      sendErrorMessage(except.getMessage(), 1, com);

    }

  }

  /**
   * Executes the <code>TARGET</code> command
   */

  protected void exeTarget(Command com) throws UISystemException,
  UserInterfaceException {

    // More than one argument or any switch shows the usage text, which includes the current list
    // of targets.
    if (com.isHelpRequested() || com.getNoOfArgs() > 1
        || com.getNoOfSwitches() > 0) {

      StringBuffer s = new StringBuffer();

      s.append("Usage: TARGET [commandtarget]");
      s.append("\n  Select one of the command targets.");
      s.append("\n"
          + StringTool.arraylistToString("List of targets",
              targetApp.getTargetList()));

      com.getSource().display(s.toString());
      return;

    }

    // With no argument the current target name is reported and the available targets are listed;
    // nothing is selected.
    if (com.getNoOfArgs() == 0) {

      sendStatusMessage("Current command target: "
          + targetApp.getCurrentTargetName(), 1, com);

      com.getSource().display(
          StringTool.arraylistToString("List of targets",
              targetApp.getTargetList()));

    }

    else {

      // Exceptions from select are not caught here; they propagate to CommandTarget.execute, which
      // reports them as error messages.
      targetApp.select(com.getArgs(0));

    }

  }

  /**
   * Executes the <code>MACROPATH</code> command
   */

  protected void exeMacropath(Command com) {

    // Exactly one argument, the path, is required; no switch check is made.
    if (com.isHelpRequested() || com.getNoOfArgs() != 1) {

      StringBuffer s = new StringBuffer();

      s.append("Usage: MACROPATH path");
      s.append("\n  Define the path to common macros. If a macro is not available");
      s.append("\n  within the current directory, it is searched for in this");
      s.append("\n  common directory.");

      com.getSource().display(s.toString());
      return;

    }

    commonApp.setMacroPath(com.getArgs(0));

  }

  /**
   * Executes the <code>HELP</code> command
   */

  protected void exeHelp(Command com) throws UISystemException,
  UserInterfaceException {

    // HELP ignores its arguments and the help switch and always prints the full command overview.
    StringBuffer s = new StringBuffer();

    s.append("Usage: HELP");
    s.append("\n  In order to get help for a specific command, enter the");
    s.append("\n  the command with the switch '/?'. The following commands");
    s.append("\n  are available for the currently selected target:");
    s.append("\n  Common commands:");
    s.append("\n" + commonApp.getCommandList(this));

    // Target commands are listed only while a target is selected.
    if (targetApp.hasCurrentTarget()) {
      s.append("\n  Target commands:");
      s.append("\n" + commonApp.getCommandList(targetApp.getCurrentTarget()));
    }

    com.getSource().display(s.toString());

  }

  /**
   * Executes the <code>PWD</code> command
   */

  protected void exePwd(Command com) {

    if (com.isHelpRequested()) {

      StringBuffer s = new StringBuffer();

      s.append("Usage: PWD\n");
      s.append("  Print current working directory.");

      com.getSource().display(s.toString());
      return;

    }

    // Same output as CD without an argument.
    com.getSource().display("Current directory is: " + commonApp.getCurrentDir().getAbsolutePath());

  }

  /**
   * Executes the <code>VERSION</code> command
   */

  protected void exeVersion(Command com) {

    if (com.isHelpRequested()) {

      StringBuffer s = new StringBuffer();

      s.append("Usage: VERSION\n");
      s.append("  Display the version of the project.");

      com.getSource().display(s.toString());
      return;

    }

    // Prints the version string as returned by the common application.
    com.getSource().display(commonApp.getVersion());

  }

}
