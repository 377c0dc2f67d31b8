package at.grid.cmd.target;

/**
 * The selected target is locked. The selected target does not accept or cannot
 * process commands. This is thrown if e.g. a target is locked due to another
 * ongoing process.
 * 
 */

public class TargetLockedException extends CommandTargetException {

  /**
   * Creates a <code>TargetLockedException</code> with a standard message.
   */

  public TargetLockedException() {

    // Standard text used when the locked target is not named.
    super("Current target is locked");

  }

  /**
   * Creates a <code>TargetLockedException</code> with a standard message
   * including the name of the target
   */

  public TargetLockedException(CommandTarget target) {

    // target must not be null. Its name is read once, when the exception is created.
    super("Current target '" + target.getName() + "' is locked");

  }

  /**
   * Creates a <code>TargetLockedException</code> with a detailed message.
   */

  public TargetLockedException(String message) {

    super(message);

  }

}
