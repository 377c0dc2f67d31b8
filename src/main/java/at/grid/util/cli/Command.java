package at.grid.util.cli;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * A <i>Command</i> has an <i>action</i>,
 * a number of <i>arguments</i> and <i>options</i>
 * and an optional redirect in the form of a filename.
 */
public class Command {
	private String action;
	private Terminal source;
	private String text;
	private ArrayList<String> args;
	private HashMap<String,String> options;
	private String redirect;
	private boolean helprequest;
	private boolean exclusive;
	
	/**
	 * Creates a new <Command> by parsing <i>text</i>. This constructor
	 * may be used to step inside in order to simulate a command issues
	 * by some user.
	 * 
	 * @param source the <Terminal> from which this command was generated
	 * @param text the command text to be parsed
	 * @throws InvalidParameterException if text is an empty string
	 */
	public Command(Terminal source, String text) throws InvalidParameterException {
		this(source,text,false);
	}
	
	/**
	 * Creates a new <Command> by parsing <i>text</i>. This constructor
	 * may be used to step inside in order to simulate a command issues
	 * by some user.
	 * 
	 * @param source the <Terminal> from which this command was generated
	 * @param text the command text to be parsed
	 * @param linux the linux command mode
	 * @throws InvalidParameterException if text is an empty string
	 */
	public Command(Terminal source, String text, boolean linux) throws InvalidParameterException {
		// Empty text is rejected because parsing takes the first token as the action.
		if (text.equals("")) throw new InvalidParameterException("No action text provided");
		this.source=source;
		this.text=text;
		parseText(text,linux);
		exclusive=false;
	}

	/**
	 * Parses command text into action, arguments and options.
	 * @throws InvalidParameterException if parsing fails
	 */
	private void parseText(String parseText, boolean linux) throws InvalidParameterException {
		// A leading ':' or '&' is shorthand for runmacro, e.g. ":init" becomes "runmacro init".
		if (parseText.startsWith(":")) parseText="runmacro "+parseText.substring(1);
		if (parseText.startsWith("&")) parseText="runmacro "+parseText.substring(1);
		// Splits on spaces, so runs of spaces collapse. Inside quotes too, because quoted tokens
		// are rejoined with a single space.
		StringTokenizer tok=new StringTokenizer(parseText," ");
		args=new ArrayList<String>();
		options=new HashMap<String,String>();
		// The action is lowercased, but arguments keep their case.
		action=tok.nextToken().toLowerCase();
		String argument="";
		boolean quotedArgument=false;
		while (tok.hasMoreTokens()) {
			if (quotedArgument) {
				argument+=" "+tok.nextToken();
			} else {
				argument=tok.nextToken();
			}
			// 1=1
			if ((!quotedArgument) && (argument.indexOf("=")>0)) {
				String[] option=argument.split("=", -1);
				options.put(option[0].toLowerCase(), option[1]);
			} else
			// -a, /a
			if ((!linux && "/?".equals(argument))||("-?".equals(argument))) {
				setHelprequest(true);
			} else
			if ( (!linux && argument.startsWith("/"))||
				 (argument.startsWith("-")) ) {
				options.put(argument.substring(1).toLowerCase(), "");
			} else 
			{
				// A token starting with a quote opens an argument that collects the following
				// tokens until one ends with a quote. For example, '"my file" x' gives the
				// arguments "my file" and "x". Text after a quote that is never closed is not
				// added.
				if (argument.startsWith("\"")) {
					quotedArgument=true;
					argument=argument.substring(1);
				}
				if (argument.endsWith("\"")) {
					quotedArgument=false;
					argument=argument.substring(0,argument.length()-1);
				}
				if (!quotedArgument) {
					args.add(argument);		// ONLY MEMORIZE COMPLETED ARGUMENT
				}
			}
		}
	}
	
	
	/** 
	 * Returns the number of arguments.
	 */
	public int countArgs() {
		return args.size();
	}
	
	/**
	 * Returns the number of options.
	 */
	public int countOptions() {
		return options.size();
	}
	
	/**
	 * Sets a new action for this command
	 * @param newAction the new action for this command
	 */
	public void setAction(String newAction) {
		action=newAction;
	}
	
	/**
	 * Returns the action.
	 */
	public String getAction() {
		return action;
	}
	
	/**
	 * Returns the <Terminal> from which this command was generated.
	 */
	public Terminal getSource() {
		return source;
	}
	
	/**
	 * Returns an ArrayList with all arguments.
	 */
	public ArrayList<String> getArgs() {
		return args;
	}
	
	/**
	 * Returns an HashMap with all options.
	 */
	public HashMap<String,String> getOptions() {
		return options;
	}
	
	/**
	 * Returns a specific argument.
	 * @param index the position of the argument
	 * @throws ArrayIndexOutOfBoundsException if the number of arguments is exceeded
	 */
	public String getArgument(int index) throws ArrayIndexOutOfBoundsException {
		if (index>=countArgs()) throw new ArrayIndexOutOfBoundsException("Index "+index+" exceeds number of arguments: "+countArgs());
		return args.get(index);
	}
	
	/**
	 * Returns a specific argument or in case of non-existence, the default.
	 * @param index the position of the argument
	 * @param def the default
	 */
	public String getArgument(int index, String def) throws ArrayIndexOutOfBoundsException {
		// A negative or too large index returns the default instead of throwing.
		if ((index<countArgs())&&(index>=0)) {
			return args.get(index);
		} else {
			return def;
		}
	}
	
	/**
	 * Returns a specific option or null, if no such option exists.
	 * @param option name of the option
	 * @return the options value or null
	 */
	public String getOption(String option) {
		return options.get(option.toLowerCase());
	}

	/**
	 * Returns a specific option or default value, if no such option exists.
	 * @param option name of the option
	 * @param defaultvalue the default value
	 * @return the options value or the default value
	 */
	public String getOption(String option, String defaultvalue) {
		String v=options.get(option.toLowerCase());
		if (v==null) return defaultvalue;
		return v;
	}
	
	/**
	 * Checks's whether this command has a certain option.
	 * @param option name of the option
	 */
	public boolean hasOption(String option) {
		// Stored option names are lowercase and this lookup does not lowercase, so pass the name
		// in lowercase.
		return options.containsKey(option);
	}
	
	/**
	 * Checks's whether this command has a certain argument.
	 * @param arg name of the argument
	 */
	public boolean hasArgument(String arg) {
		return args.contains(arg);
	}
		
	/**
	 * Marks this command as a helprequest.
	 */
	private void setHelprequest(boolean flag) {
		helprequest=flag;
	}
	
	/**
	 * Returns whether this command is a helprequest.
	 */
	public boolean isHelprequest() {
		return helprequest;
	}
	
	/**
	 * Returns whether this command is marked for exclusive execution.
	 */
	public boolean isExclusive() {
		return exclusive;
	}
	
	/**
	 * Marks this command for exclusive execution.
	 */
	public void setExclusive(boolean flag) {
		exclusive=flag;
	}
	
	/**
	 * Returns the command text itself.
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * Returns whether this command has a redirect to a file. 
	 */
	public boolean hasRedirect() {
		return (redirect!=null);
	}
	
	/**
	 * Returns the redirection filename (or null)
	 */
	public String getRedirect() {
		return redirect;
	}
	
	/**
	 * Displays a message in this commands context.
	 */
	public void display(String message) {
		// Without a source terminal the message is discarded.
		if (getSource()!=null) getSource().display(message);
	}
	


}
