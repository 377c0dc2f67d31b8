package at.grid.util.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Console handling
 * 
 * read from System.in and out to System.out
 * 
 */
public class Console implements Terminal {

	protected CLIApplication app;

	protected String prompt;

	// in and out
	protected BufferedReader in;
	protected PrintStream out;

	/**
	 * Create Console with app. Starts reading loop directly (runs forever)
	 * 
	 * @param app
	 * @param prompt
	 */
	public Console(CLIApplication app, String prompt) {
		this.app = app;
		this.prompt = prompt;
		this.in = new BufferedReader(new InputStreamReader(getInputStream()));
		this.out = new PrintStream(getOutputStream());

		// start() never returns, so construction blocks in the read loop. Overrides of
		// getInputStream and getOutputStream run here, before any subclass fields are set.
		start();
	}

	/**
	 * change prompt
	 * 
	 * @param prompt
	 */
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	/**
	 * Main loop. Doesn't return
	 */
	public final void start() {
		String line;
		while (true) {
			try {
				line = readCommand().trim();

				// Lines holding only whitespace never reach the application.
				if (!line.equals("")) {
					app.execute(new Command(this, line));
				}
			} catch (IOException ex) {
				out.println("Error while reading from input stream: " + ex.getLocalizedMessage());
			} catch (Exception ex) {
				out.println("Undefined error: " + ex.toString());
				ex.printStackTrace(out);
			}
		}
	}

	/**
	 * prompt and read line
	 * 
	 * @return
	 * @throws IOException
	 */
	public String readCommand() throws IOException {
		out.print(prompt);
		out.print("> ");

		String result = in.readLine();

		return result;
	}

	// OUTPUT

	/**
	 * @return PrintStream to use for output
	 */
	public PrintStream getOutputStream() {
		return System.out;
	}

	/**
	 * @return Inputstream to read from
	 */
	public InputStream getInputStream() {
		return System.in;
	}

	@Override
	public void display(String text) {
		out.println(text);
	}

	public void progressPrepare(int width, String prefix) {
		out.print(prefix);
		out.print(" ");

		for (int ii = 0; ii < width; ii++) {
			out.print(" ");
		}

		// Prints the closing bar after width blanks, then returns to the line start and reprints
		// the prefix with an opening bar. Exactly width dots fit between the bars: prefix "Up" and
		// width 3 give "Up|   |".
		out.print("|\r" + prefix + "|");
	}

	public void progressPrint() {
		// One dot per call, so call at most width times to stay inside the bars.
		out.print(".");
	}

	public void progressFinish() {
		out.println();
	}

	@Override
	public String getIdentification() {
		return "Local Console";
	}

}
