package at.grid.cmd.target;

import at.grid.cmd.application.MessageApplication;
import at.grid.cmd.command.Command;
import at.grid.cmd.command.CommandDistributor;
import at.grid.cmd.command.CommandSyntaxException;
import at.grid.cmd.command.UnknownCommandException;

/**
 * Target to administer the message queue (remove entries, list entries...)
 * 
 */

public class MessageTarget extends CommandTarget {

  private MessageApplication application;
  // Application to link to

  /**
   * Creates a new target
   * 
   * @param distributor Command distributor to link to
   * @param application Application to link to
   */

  public MessageTarget(CommandDistributor distributor,
      MessageApplication application) {

    super(distributor, "Message", "Message list management");

    this.application = application;

  }

  /**
   * Initialises command list
   */

  public void initialiseCommandList() {

    // "list" is the only command; it must be lower-case to match the dispatch below.
    commandList.add("list");

  }

  /**
   * Executes the commands
   */

  public void executeCommand(Command com) throws CommandSyntaxException {

    String action;

    // Lower-cased so "LIST" and "list" are treated alike.
    action = com.getAction().toLowerCase();

    // Every other action throws UnknownCommandException, reported by CommandTarget.execute.
    if (action.equals("list"))
      exeList(com);

    else
      throw new UnknownCommandException();

  }

  /**
   * Executes the list command
   */

  public void exeList(Command com) {

    // One line a message, in the order they were kept.
    for (int ii = 0; ii < application.getNoOfMessages(); ii++)
      com.getSource().display(application.getMessage(ii).toString());

  }

}
