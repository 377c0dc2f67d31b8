package at.grid.cmd.target;

/**
 * A target was specified which can not be found in context
 * 
 */

public class UnknownTargetException extends CommandTargetException {

  /**
   * Creates a <code>UnknownTargetException</code> with a standard message.
   */

  public UnknownTargetException() {

    // Default text used when the caller does not name the unknown target.
    super("Unknown target");

  }

  /**
   * Creates a <code>UnknownTargetException</code> with a detailed message.
   */

  public UnknownTargetException(String message) {

    super(message);

  }

}
