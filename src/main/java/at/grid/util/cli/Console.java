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
	protected BufferedReader in;
	protected PrintStream out;
	protected boolean linuxmode=false;
		
	/**
	 * Create Console with app. Starts reading loop directly (runs forever)
	 * 
	 * @param app
	 * @param prompt
	 */
	public Console (CLIApplication app, String prompt) {
		this(app,prompt,false);
	}
	
	public Console(CLIApplication app, String prompt, boolean linux) {
		this.app=app;
		this.prompt=prompt;
		// The streams come from overridable getters that are called during construction, before a
		// subclass's own fields are set.
		in=new BufferedReader(new InputStreamReader(getInputStream()));
		out=new PrintStream(getOutputStream());
		this.linuxmode=linux;
		// start() loops until the input ends, so this constructor returns only then.
		start();
	}

	/**
	 * change prompt
	 * 
	 * @param prompt
	 */
	public void setPrompt(String prompt) {
		this.prompt=prompt;
	}
	
	/**
	 * Reads command lines and passes them to the <CLIApplication> for execution, until the input ends.
	 */
	public final void start() {
		while (true) {
			try {
				String cmd=readCommand();
				if (cmd==null) {
					break;
				}
				cmd=cmd.trim();
				if (!cmd.equals("")) {
					app.execute(new Command(this,cmd,linuxmode));
				}
			} catch (IOException except) {
				out.println("Error while reading from input stream: "+except.getLocalizedMessage());
			} catch (Exception except) {
				// Any other failure, including a parse error, is printed and the loop keeps
				// reading.
				out.println("Undefined error: "+except.toString());
				except.printStackTrace(out);
			}
		}
	}

	
	/**
	 * Prints the prompt and reads a command line from the input stream. The reading
	 * action is <b>blocking</b>.
	 * @throws IOException
	 */
	public String readCommand() throws IOException {
		out.print(prompt);
		out.print("> ");
		String result=in.readLine();
		return result;
	}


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
	
	/**
	 * Prepare for progress reporting.
	 * @param width total length of the progress bar
	 * @param prefix display this text and add a space
	 */
	public void progressPrepare(int width, String prefix) {
		out.print(prefix);
		out.print(" ");
		for (int ii=0; ii<width; ii++) out.print(" ");
		// For width 5 and prefix "Load" this prints "Load      |". The carriage return then
		// rewrites "Load|", so each progressPrint dot fills the gap between the bars.
		out.print("|\r"+prefix+"|");
	}
	
	/**
	 * Print a thin step on progress.
	 */
	public void progressPrint() {
		out.print(".");
	}
	
	/**
	 * Done with progress reporting
	 */
	public void progressFinish() {
		out.println();
	}
	
	@Override
	public String getIdentification() {
		return "Local Console";
	}

}
