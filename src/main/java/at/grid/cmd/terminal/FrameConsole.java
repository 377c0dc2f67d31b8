/*
 * Opens its own window with a monospaced output area and a prompt-labelled input field. Each
 * entered line is trimmed and, if non-empty, passed to the distributor as a Command whose source
 * is this console. Displayed texts and message texts are appended to the output area. Closing the
 * window disposes it and ends the JVM.
 */
package at.grid.cmd.terminal;

import at.grid.cmd.application.Message;
import at.grid.cmd.command.Command;
import at.grid.cmd.command.CommandDistributor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Console implementation with its own window
 * 
 */

public class FrameConsole extends FrameTerminal implements ActionListener {

  JPanel panelFrame;
  JPanel panelCommand;
  TextArea areaOutput;
  JPanel panelCommandInput;
  TextField textInput;
  Label labelInput;

  public FrameConsole(CommandDistributor main, String prompt) {

    super(main, prompt);

    // If building the window fails, the stack trace is printed and the constructor still returns,
    // leaving a partly built frame.
    try {

      jbInit();

      setTitle("Window console");
      setVisible(true);
      toFront();

      setSize(new Dimension(600, 400));
      setForeground(Color.black);
      setBackground(Color.lightGray);

      validate();

    }

    catch (Exception e) {

      e.printStackTrace();

    }
    
  }

  /**
   * Output area in the centre, input row at the bottom with the prompt label to the left of the
   * text field.
   */
  private void jbInit() throws Exception {

    panelCommand = new JPanel(new BorderLayout(3, 3));
    panelCommandInput = new JPanel(new BorderLayout(3, 3));
    areaOutput = new TextArea();
    areaOutput.setFont(new java.awt.Font("Monospaced", Font.PLAIN, 12));
    labelInput = new Label(prompt + ">");
    textInput = new TextField();
    textInput.addActionListener(this);
    textInput.requestFocus();
    panelCommandInput.add(labelInput, BorderLayout.WEST);
    panelCommandInput.add(textInput, BorderLayout.CENTER);
    panelCommand.add(areaOutput, BorderLayout.CENTER);
    panelCommand.add(panelCommandInput, BorderLayout.SOUTH);

    panelFrame = new JPanel(new BorderLayout());
    panelFrame.setBorder(new EmptyBorder(new Insets(3, 3, 3, 3)));
    panelFrame.add(panelCommand, BorderLayout.CENTER);

    getContentPane().setLayout(new BorderLayout(0, 0));
    getContentPane().add(panelFrame, BorderLayout.CENTER);

  }

  public void actionPerformed(ActionEvent ev) {

    if (ev.getSource().equals(textInput)) {

      String command = textInput.getText().trim();
      // The field is cleared before the command runs, so the input is gone even if the command
      // takes long.
      textInput.setText("");

      // Blank input is dropped without any message.
      if (!command.equals(""))
        main.distribute(new Command(this, command));

      // Refreshed after the command runs, so a prompt changed by setPrompt during the command
      // shows up right away.
      labelInput.setText(prompt + ">");

    }

  }

  protected void processWindowEvent(WindowEvent e) {

    // Closing the window ends the whole program through close.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {

      close();

    }

  }

  public void close() {

	dispose();
	
    // Ends the whole JVM, not just this window.
    System.exit(0);

  }

  @Override
  public String getIdentification() {

    return "Window Console";

  }

  public void display(String text) {

    areaOutput.append(text + "\n");
    textInput.requestFocus();

  }

  public void displayMessage(Message msg) {

    // Only the message text is shown; its level and type are not checked here.
    areaOutput.append(msg.getText() + "\n");
    textInput.requestFocus();

  }

}
