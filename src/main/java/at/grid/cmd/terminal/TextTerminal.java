/*
 * Text command source on standard input and output whose constructor runs the read loop, so
 * creating one blocks until input ends. Each pass prints the prompt, reads a line and trims it,
 * then hands non-empty lines to the distributor as a Command. A read error or any exception from a
 * command is printed, and the loop goes on.
 */
package at.grid.cmd.terminal;

import at.grid.cmd.application.Message;
import at.grid.cmd.command.Command;
import at.grid.cmd.command.CommandDistributor;
import at.grid.cmd.command.CommandSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Commad source for local console I/O
 * 
 */

public class TextTerminal implements CommandSource {

  protected CommandDistributor distributor;
  protected String prompt;
  protected BufferedReader in;
  protected PrintStream out;
  private int maxDebugLevel;

  public TextTerminal(CommandDistributor distributor, String prompt) {

    this.distributor = distributor;
    this.prompt = new String(prompt);

    setMaxDebugLevel(2);

    in = new BufferedReader(new InputStreamReader(java.lang.System.in));
    out = new PrintStream(java.lang.System.out);

    // start loops until the input ends, so this constructor returns only then. Every field must be
    // set before this call.
    start();

  }

  public void setPrompt(String newPrompt) {

    prompt = new String(newPrompt);

  }

  public void start() {

    String line;

    // There is no stop flag; only the end of the input or of the JVM leaves this loop.
    while (true) {

      try {

        line = readCommand();

        if (line == null) {

          // readLine returns null at the end of the input stream; this is the only normal way out
          // of the loop.
          break;

        }

        line = line.trim();

        // Blank lines show a new prompt without sending a command.
        if (!line.equals("")) {

          distributor.distribute(new Command(this, line));

        }

      }

      catch (IOException except) {

        out.println("Error while reading from input stream");

      }

      catch (Exception except) {

        // Runtime failures from a command are printed, so one bad command does not end the loop or
        // the constructor.
        out.println("Undefined error: " + except);

      }

    }

  }

  public String readCommand() throws IOException {

    String result = "";

    out.print(prompt);
    out.print("> ");

    result = in.readLine();

    return result;

  }

  public String getIdentification() {

    return "Local Console";

  }

  public void toFile(File f, String text) throws IOException {

    FileWriter fw = new FileWriter(f);
    fw.write(text);
    fw.close();

  }

  public void setMaxDebugLevel(int newLevel) {

    maxDebugLevel = newLevel;

  }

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

    // Draws an empty bar, then returns to the line start so later dots fill it. With width 3 and
    // prefix "Load" the line first reads "Load    |"; the carriage return and "Load|" then put a
    // bar where the space after the prefix was, and each progressPrint dot overwrites one of the 3
    // spaces.
    out.print("|\r" + prefix + "|");

  }

  public void progressPrint() {

    out.print(".");

  }

  public void progressFinish() {

    out.println();

  }

}
