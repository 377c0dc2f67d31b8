/*
 * Shell terminal that reads command lines from standard input and writes to standard output; the
 * read loop is the start method inherited from ShellTerminal.
 */
package at.grid.cmd.terminal;

import at.grid.cmd.command.CommandDistributor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Commad source for local console I/O
 * 
 */

public class LocalConsole extends ShellTerminal {

  public LocalConsole(CommandDistributor main, String prompt) {
    
    super(main, prompt);

    in = new BufferedReader(new InputStreamReader(java.lang.System.in));
    out = new PrintStream(java.lang.System.out);

  }

  public String getIdentification() {

    return "Local Console";

  }

}
