package at.grid.cmd.target;

import at.grid.cmd.UserInterfaceException;

/**
 * Basic class for exceptions related to the command target system
 * 
 */

public class CommandTargetException extends UserInterfaceException {

  /**
   * Creates a <code>CommandTargetException</code> with no detailed message.
   */

  public CommandTargetException() {

    super();

  }

  /**
   * Creates a <code>CommandTargetException</code> with a detailed message.
   */

  public CommandTargetException(String message) {

    // Its message text becomes the error message shown by CommandTarget.execute.
    super(message);

  }

}
