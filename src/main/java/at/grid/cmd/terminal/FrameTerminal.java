package at.grid.cmd.terminal;

import at.grid.cmd.command.CommandDistributor;
import at.grid.cmd.command.CommandSource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFrame;

/**
 * Basic implementation for frame-based terminals
 * 
 * This class implements the basic functionality for a terminal that is based on
 * a {@link JFrame frame}. This frame can be freely defined - for instance,
 * output can be done via a read/write text component.
 * 
 */

public abstract class FrameTerminal extends JFrame implements CommandSource {

  protected CommandDistributor main;
  // Command distributer

  protected String prompt;
  // Prompt of the terminal

  private int maxDebugLevel;
  // Maximum debug level for displayed messages

  /**
   * Creates a new frame terminal
   * 
   * @param main Reference to the application's command distributor
   * @param prompt Terminal's initial prompt ({@link #setPrompt changeable by
   *          the command distributer})
   */

  public FrameTerminal(CommandDistributor main, String prompt) {

    super();

    this.main = main;
    // String copy; a null prompt throws NullPointerException.
    this.prompt = new String(prompt);
    // Default maximum debug level is 2.
    setMaxDebugLevel(2);

  }

  /**
   * Sets terminal's prompt
   */

  public void setPrompt(String newPrompt) {

    prompt = new String(newPrompt);

  }

  /**
   * Sets max debug level for messages to be displayed. Messages with a debug
   * level up to and including this level are displayed.
   */

  public void setMaxDebugLevel(int newLevel) {

    maxDebugLevel = newLevel;

  }

  /**
   * Returns maximum debug level for messages to be displayed.
   * 
   * @see #setMaxDebugLevel
   */

  public int getMaxDebugLevel() {

    return maxDebugLevel;

  }

  /**
   * Performs decision about displaying a message with given debug level.
   * 
   * @param level Debug level of message to be displayed
   */

  public boolean isDisplayed(int level) {

    // Inclusive: with maximum 2, levels 0, 1 and 2 are shown and 3 is hidden.
    return level <= maxDebugLevel;

  }

  /**
   * Returns whether this console has it's own GUI or works inside another one.
   */

  public boolean hasGui() {

    return true;

  }

  /**
   * Writes given text to a file
   */

  public void toFile(File f, String text) throws IOException {

    // FileWriter replaces any existing content of f, and is closed also when the write fails.
    try (FileWriter fw = new FileWriter(f)) {
      fw.write(text);
    }

  }

  /**
   * Prepares for progress printout
   */

  public void progressPrepare(int width, String prefix) {

  }

  /**
   * Prints out progress information
   */

  public void progressPrint() {

  }

  /**
   * Finishes progress printout
   */

  public void progressFinish() {

  }

}
