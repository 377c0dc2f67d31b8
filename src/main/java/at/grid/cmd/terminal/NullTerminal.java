/*
 * Command source that ignores prompts, file writes and progress output, and reports a fixed debug
 * level of 2. It returns no output stream and prints displayed texts and message texts to standard
 * output.
 */
package at.grid.cmd.terminal;

import at.grid.cmd.application.Message;
import at.grid.cmd.command.CommandSource;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Dummy terminal implementation
 * 
 */

public class NullTerminal implements CommandSource {

  @Override
  public String getIdentification() {

    return "Null Console";

  }

  @Override
  public void setPrompt(String newPrompt) {

  }

  @Override
  public void toFile(File f, String text) throws IOException {

  }

  public void setMaxDebugLevel(int newLevel) {

  }

  public int getMaxDebugLevel() {

    // Fixed value; setMaxDebugLevel has no effect on it.
    return 2;

  }

  public PrintStream getOutputStream() {

    // Callers get null here rather than a stream.
    return null;

  }

  public void display(String text) {
	  
	  java.lang.System.out.println(text);

  }

  public void displayMessage(Message msg) {
	  
	  display(msg.getText());

  }

  public void progressPrepare(int width, String prefix) {

  }

  public void progressPrint() {

  }

  public void progressFinish() {

  }

}
