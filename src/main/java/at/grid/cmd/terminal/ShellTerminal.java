package at.grid.cmd.terminal;

import at.grid.cmd.application.Message;
import at.grid.cmd.command.Command;
import at.grid.cmd.command.CommandDistributor;
import at.grid.cmd.command.CommandSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Basic implementation for a text shell command source
 * 
 * A shell command source gets commands via shell input and gives responses
 * (e.g. error messages) via shell output.
 * 
 */

public abstract class ShellTerminal implements CommandSource {

  protected CommandDistributor main;
  // Command distributer

  protected boolean stopped;
  // Flag to stop source

  protected String prompt;
  // Prompt for input lines

  protected BufferedReader in;
  // Input stream

  protected PrintStream out;
  // Output stream

  private int maxDebugLevel;
  // Maximum debug level for displayed messages

  /**
   * Creates a new shell terminal
   * 
   * @param main Reference to the application's command distributor
   * @param prompt Terminal's initial prompt ({@link #setPrompt changeable by
   *          the command distributer})
   */

  public ShellTerminal(CommandDistributor main, String prompt) {

    this.main = main;
    this.prompt = new String(prompt);

    stopped = false;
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
   * Starts the command source (needs forming lines and passing it to the
   * command processor).
   */

  public void start() {

    String line;

    // start blocks the calling thread, and the loop ends only once stopped is true, which the end
    // of the input sets.
    while (!stopped) {

      try {

        // Surrounding blanks are removed, and empty lines are not distributed.
        line = readCommand();

        if (line == null) {

          stopped = true;

        } else if (!(line = line.trim()).equals("")) {

          main.distribute(new Command(this, line));

        }

      }

      catch (IOException except) {

        // Read errors go to System.out rather than out, and the loop keeps reading.
        java.lang.System.out.println("Error while reading from input stream");

      }

    }

  }

  /**
   * Reads a complete command line with input from given (old) stream.
   */

  public String readCommand() throws IOException {

    String result = "";

    // Prompt "cmd" prints as "cmd> ", with no newline.
    out.print(prompt);
    out.print("> ");

    result = in.readLine();

    return result;

  }

  /**
   * Writes given text to a file
   */

  public void toFile(File f, String text) throws IOException {

    FileWriter fw = new FileWriter(f);
    fw.write(text);
    fw.close();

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

  public PrintStream getOutputStream() {

    return out;

  }

  public void display(String text) {

    out.println(text);

  }

  public void displayMessage(Message msg) {

    out.println(msg.getText());

  }

  public void progressPrepare(int width, String prefix) {

    out.print(prefix);
    out.print(" ");

    for (int ii = 0; ii < width; ii++) {
      out.print(" ");
    }

    // Draws the empty bar, then returns the cursor and reprints prefix plus "|". For example,
    // prefix "Load" and width 3 print "Load    |", then the cursor sits after "Load|". Each
    // progressPrint dot then overwrites one of the 3 spaces before the closing bar.
    out.print("|\r" + prefix + "|");

  }

  public void progressPrint() {

    out.print(".");

  }

  public void progressFinish() {

    // Ends the progress line so later output starts on a new line.
    out.println();

  }

  /**
   * Performs decision about displaying a message with given debug level.
   * 
   * @param level Debug level of message to be displayed
   */

  public boolean isDisplayed(int level) {

    // Inclusive: a level equal to the maximum is displayed.
    return level <= maxDebugLevel;

  }

  public boolean hasGui() {

    return false;

  }

}
