package at.grid.cmd.command;

import at.grid.cmd.application.Message;

import java.io.File;
import java.io.IOException;

/**
 * Command Source interface enabling interaction with the terminal or the
 * entity issuing commands, such as sequential interactive or batch terminals.
 * Objects of types implementing this interface can either issue commands,
 * send message objects for display or use their progress methods.
 *
 */

public interface CommandSource {
	/**
	 * This constant is implicitly static and separate from getIdentification, which each source
	 * answers for itself.
	 */
	public final static String identification = "Terminal";

	public void display(String text);

	public void displayMessage(Message msg);

	public void progressPrepare(int delta, String name);

	public void progressPrint();

	public void progressFinish();

	public void toFile(File file, String content) throws IOException;

	public String getIdentification();

	public void setPrompt(String prompt);
}
