package at.grid.cmd.target;

import at.grid.cmd.UISystemException;
import at.grid.cmd.UserInterfaceException;
import at.grid.cmd.application.Message;
import at.grid.cmd.command.Command;
import at.grid.cmd.command.CommandDistributor;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Abstract base class for all command targets
 * 
 * A command target is a class that wants to provide additional commands for the
 * user to use. Once a target is selected via the <code>TARGET</code> command,
 * all its commands get activated to receive input data from the command line
 * until another target gets selected. There can be only one command target. It
 * usually corresponds to the application context.
 * 
 * When executed, the command is provided as data input. Every command target
 * should provide help information on all its commands if a help switch is
 * provided with the command.
 * 
 */

public abstract class CommandTarget {

  public CommandDistributor distributor;
  // Command dispatcher, which controls this target

  private String name;
  // Name of the command target

  private String descript;
  // Description of the command target

  private boolean alwaysAccessable;
  // Flag to set accessibility state of command target

  protected ArrayList<String> commandList;
  // List of the commands of the target

  /**
   * Creates a new command target
   * 
   * @param distributor Reference to the application's command distributor
   * @param name Name of the command target (as shown in client listing)
   * @param descript Description of the command target
   */

  public CommandTarget(CommandDistributor distributor, String name,
      String descript) {

    this.distributor = distributor;
    // String copies; a null name or description throws NullPointerException here.
    this.name = new String(name);
    this.descript = new String(descript);
    alwaysAccessable = false;
    // Must be created before initialiseCommandList, which adds entries to it.
    commandList = new ArrayList<String>();

    // Called from the base constructor, before a subclass constructor body has run, so subclass
    // fields are still null or default here. Implementations should only fill commandList.
    initialiseCommandList();

  }

  /**
   * Initialises the target's command list. This method has to be implemented in
   * the target's code. It's called once while constructing the target.
   */

  public abstract void initialiseCommandList();

  /**
   * Returns the command target's name
   */

  public String getName() {
    return name;
  }

  /**
   * Returns the command target's description
   */

  public String getDescription() {

    return descript;

  }

  /**
   * Returns the command target's name and description
   */

  public String toString() {

    return name + " (" + descript + ")";

  }

  /**
   * Returns the accessibility flag. If a target is always accessible, the user
   * does not have to explicitly select it via the <code>TARGET</code> command.
   */

  public boolean isAlwaysAccessable() {
    return alwaysAccessable;
  }

  /**
   * Sets the accessibility flag for the command target.
   */

  public void setAlwaysAccessable(boolean flag) {
    alwaysAccessable = flag;
  }

  /**
   * Returns the list of all commands, the command target provides. The list is
   * returned as a new array. It's a complete copy of but independent from the
   * internal command list of the target.
   */

  public String[] getCommandList() {

    String[] list = new String[commandList.size()];

    for (int ii = 0; ii < commandList.size(); ii++) {
      list[ii] = new String(commandList.get(ii));
    }

    // Sorted alphabetically; the internal list keeps insertion order. An empty list gives an empty
    // array.
    Arrays.sort(list);

    return list;

  }

  /**
   * Test if target is able to handle a specific command.
   */

  public boolean hasCommand(Command com) {

    // Uses String.equals, so matching is case-sensitive. Entries must have the same case as
    // Command.getAction returns.
    return commandList.contains(com.getAction());

  }

  /**
   * Sends a status message to command source. This is a comfort method. It
   * implies that the message is a status message.
   * 
   * @param text Text of message
   * @param level Debug level for message
   * @param com Command containing accessto command source
   */

  public void sendStatusMessage(String text, int level, Command com) {

    com.getSource().displayMessage(
        distributor.getMessageHandler().newMessage(text, getName(), level,
            Message.STATUS));

  }

  /**
   * Sends an error message to command source. This is a comfort method. It
   * implies that the message is an error message.
   * 
   * @param text Text of message
   * @param level Debug level for message
   * @param com Command containing accessto command source
   */

  public void sendErrorMessage(String text, int level, Command com) {

    com.getSource().displayMessage(
        distributor.getMessageHandler().newMessage(text, getName(), level,
            Message.ERROR));
    // Only error messages also record their text on the distributor.
    distributor.setError(text);

  }

  /**
   * Sends an info message to command source. This is a comfort method. It
   * implies that the message is an info message.
   * 
   * @param text Text of message
   * @param level Debug level for message
   * @param com Command containing accessto command source
   */

  public void sendInfoMessage(String text, int level, Command com) {

    com.getSource().displayMessage(
        distributor.getMessageHandler().newMessage(text, getName(), level,
            Message.INFO));

  }

  /**
   * Sends a message indicating a successful operation to the command source.
   * This is a comfort method. It implies that the message is an "OK" message.
   * 
   * @param text Text of message
   * @param level Debug level for message
   * @param com Command containing accessto command source
   */

  public void sendOkMessage(String text, int level, Command com) {

    com.getSource().displayMessage(
        distributor.getMessageHandler().newMessage(text, getName(), level,
            Message.OK));

  }

  /**
   * Sends a message indicating a unsuccessful/partially successful operation to
   * the command source. This is a comfort method. It implies that the message
   * is a "problem" message.
   * 
   * @param text Text of message
   * @param level Debug level for message
   * @param com Command containing accessto command source
   */

  public void sendProblemMessage(String text, int level, Command com) {

    com.getSource().displayMessage(
        distributor.getMessageHandler().newMessage(text, getName(), level,
            Message.PROBLEM));

  }

  /**
   * Call the selected target to perform a command.
   */

  public void execute(Command com) {

    // Every Exception thrown by executeCommand is caught and shown as a level 1 error. A failing
    // command never propagates to the caller.
    try {

      executeCommand(com);

    }

    catch (UserInterfaceException except) {

      if (except.getMessage() == null)
        sendErrorMessage("Unspecified user interface exception", 1, com);
      else
        sendErrorMessage(except.getMessage(), 1, com);

    }

    catch (UISystemException except) {

      if (except.getMessage() == null)
        sendErrorMessage("User interface system exception", 1, com);
      else
        sendErrorMessage(except.getMessage(), 1, com);

    }

    catch (Exception except) {

      // Without a message, the exception's toString is used, so at least its class name is shown.
      if (except.getMessage() == null)
        sendErrorMessage("Serios problem: " + except, 1, com);
      else
        sendErrorMessage("Serios problem: " + except.getMessage(), 1, com);

    }

  }

  /**
   * Call the selected target to do the real work.
   */

  public abstract void executeCommand(Command com)
  throws UserInterfaceException, UISystemException;

}
