/*
 * Keeps a registry of Action objects keyed by command name, plus a table mapping aliases to those
 * names, and dispatches each Command to the matching action. The constructor registers six
 * built-in actions: help, exit, cd, pwd, dir and runmacro. execute resolves an alias first, then
 * falls back to the raw name, and reports unknown names to the command's terminal. Actions call
 * back into this object through their app field to list actions, read or change the shared current
 * directory, or re-enter execute, which runmacro does once for each macro line.
 */
package at.grid.util.cli;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * <i>CLIApplication</i> manages different commands wrapped into action objects.
 * To implement a new application, create a subclass of this class and register
 * command handling actions.
 */

public abstract class CLIApplication {
	/**
	 * A TreeMap, so getActions returns actions sorted by command name, which gives the help
	 * listing its order; registering an existing name replaces the earlier action.
	 */
	TreeMap<String,Action> actions=new TreeMap<String,Action>();
	/**
	 * Maps an alias to a primary command name, not to an Action, so a lookup takes two steps:
	 * alias to name, then name to action.
	 */
	HashMap<String,String> actionsAlt=new HashMap<String,String>();
	/**
	 * Starts at the JVM's working directory, made absolute; after that it changes only through
	 * setCurrentDir.
	 */
	private File currentDir=new File("").getAbsoluteFile();	
	
	/**
	 * Create a new CLIApplication.
	 */
	public CLIApplication() {
		// register default actions
		registerAction(new DefaultHelpAction(this));
		registerAction(new DefaultExitAction(this));
		registerAction(new DefaultCDAction(this));
		registerAction(new DefaultPWDAction(this));
		registerAction(new DefaultDirAction(this));
		registerAction(new DefaultRunMacroAction(this));
	}
	
	/**
	 * Add an action to this application
	 * @param action the action to be added
	 */
	public final void registerAction(Action action) {
		// A subclass that registers an action with a built-in name, such as "help", replaces the
		// default because put overwrites the entry.
		actions.put(action.getCommand(), action);
		if (action.getCommandAlt()!=null) {
			actionsAlt.put(action.getCommandAlt(), action.getCommand());
		}
	}
	
	/**
	 * Returns a collection of existing actions.
	 */
	public Collection<Action> getActions() {
		return actions.values();
	}
	
	/** 
	 * Returns an action or null, if no such action exists.
	 * @param cmd the name of the action
	 */
	public Action getAction(String cmd) {
		return actions.get(cmd);
	}
	
	/**
	 * Returns the current working directory
	 */
	public File getCurrentDir() {
		return currentDir;
	}
	
	/**
	 * Modifies the current working directory
	 * @param dir the new current working directory
	 */
	public void setCurrentDir(File dir) {
		this.currentDir=dir;
	}
	
	/**
	 * Executes a <Command> by calling the appropriate handling action. When no action
	 * was found, a simple error message will be displayed by the invoking <Terminal>.
	 * @param cmd the command to be executed
	 */
	public void execute(Command cmd) {
		// Aliases are checked first, so an alias equal to another action's primary name would
		// route to the alias target; for example, "ls" resolves to "dir".
		String actionName=actionsAlt.get(cmd.getAction());
		if (actionName==null) actionName=cmd.getAction();
		Action action=actions.get(actionName);
		if (action==null) {
			// With a null source the unknown command is dropped without any message.
			if (cmd.getSource()!=null) cmd.getSource().display("ERROR! Command not found: "+actionName);
		} else {
			action.executeAction(cmd);
		}
	}
	
	/**
	 * Overwrite this, to perform some actions when the application
	 * receives an exit request.
	 */
	protected void preExit() {
		// do nothing by default
	}
	

	/** 
	 * A default help action.
	 */
	private static class DefaultHelpAction extends Action {
		public DefaultHelpAction(CLIApplication app) {
			super(app);
		}
		
		protected String execute(Command cmd) {
			if (cmd.countArgs()>0) {
				// Looks up only primary names, so "help h" answers "No such command: 'h'" because
				// aliases are kept in actionsAlt.
				Action action=app.getAction(cmd.getArgument(0));
				if (action==null) {
					return "No such command: '"+cmd.getArgument(0)+"'";
				} else {
					cmd.display(action.getCommand().toUpperCase()+
							((action.getCommandAlt()==null)?"":" | "+action.getCommandAlt().toUpperCase())+"\n"+
							action.getDescription()+"\n"+
							"Usage: "+action.getUsage());
				}
			} else {
				cmd.display("The following commands are available:");
				// Values come from the TreeMap, so the list is alphabetical by primary name.
				for (Action action:app.getActions()) {
					cmd.display(
							action.getCommand().toUpperCase()+
							((action.getCommandAlt()==null)?"":" | "+action.getCommandAlt().toUpperCase())
							);
				}
			}
			return null;
		}
		
		protected String validate(Command cmd) {	
			return null;
		}

		protected String getUsage() {
			return "HELP [<command>]\n  <command> Name of the command to be explained";
		}
		
		protected String getDescription() {
			return "Show available commands with a short description or show the usage for a specific command.";
		}
		
		protected String getCommand() {
			return "help";
		}

		protected String getCommandAlt() {
			return "h";
		}
	}

	/** 
	 * A default exit action.
	 */
	private static class DefaultExitAction extends Action {
		public DefaultExitAction(CLIApplication app) {
			super(app);
		}
		
		protected String execute(Command cmd) {
			// The hook runs before the message and System.exit(0), so subclasses can clean up
			// while the terminal is still usable.
			app.preExit();
			cmd.display("... terminating!");
			System.exit(0);
			return null;
		}
		
		protected String validate(Command cmd) {	
			return null;
		}

		protected String getUsage() {
			return "EXIT";
		}
		
		protected String getDescription() {
			return "Terminate the application.";
		}
		
		protected String getCommand() {
			return "exit";
		}

		protected String getCommandAlt() {
			return "x";
		}
	}

	/** 
	 * A change directory  action.
	 */
	private static class DefaultCDAction extends Action {
		public DefaultCDAction(CLIApplication app) {
			super(app);
		}
		
		protected String execute(Command cmd) {
			String dir=cmd.getArgument(0);
			String newDirString;
			// Only a bare ".." is special; "../x" takes the relative branch and is joined as
			// written, for example /home/u plus "../x" gives /home/u/../x.
			if (dir.equals("..")) {
				newDirString=app.getCurrentDir().getParent();
				// the root has no parent, so ".." stays there
				if (newDirString==null) newDirString=app.getCurrentDir().getPath();
			} else
			if ((dir.indexOf(":")<0) && (!dir.startsWith(File.separator))) {
				newDirString=app.getCurrentDir().getAbsolutePath()+File.separator+dir;
			} else {
				newDirString=dir;
			}
			File newDir=new File(newDirString);
			if (newDir.isDirectory()) {
				app.setCurrentDir(newDir);
			} else {
				return "'"+dir+"' is not a valid directory";
			}
			return null;
		}
		
		protected String validate(Command cmd) {	
			// executeAction calls validate before execute, so execute can read getArgument(0)
			// without a bounds check; a help request still prints usage even when this check
			// fails.
			if (cmd.countArgs()!=1) {
				return "Insufficient number of arguments.";
			}
			return null;
		}

		protected String getUsage() {
			return "CD <new_directory>\n"+
			  	 "  <new_directory> absolute or relative path to the new directory";
		}
		
		protected String getDescription() {
			return "Change the current directory";
		}
		
		protected String getCommand() {
			return "cd";
		}
	}

	/** 
	 * A print working directory action.
	 */
	private static class DefaultPWDAction extends Action {
		public DefaultPWDAction(CLIApplication app) {
			super(app);
		}
		
		protected String execute(Command cmd) {
			cmd.display(app.getCurrentDir().getAbsolutePath());
			return null;
		}
		
		protected String validate(Command cmd) {	
			return null;
		}

		protected String getUsage() {
			return "PWD";
		}
		
		protected String getDescription() {
			return "Print the current working directory.";
		}
		
		protected String getCommand() {
			return "pwd";
		}
	}
	
	/** 
	 * A display directory content action.
	 */
	private static class DefaultDirAction extends Action {
		public DefaultDirAction(CLIApplication app) {
			super(app);
		}
		
		protected String execute(Command cmd) {
			String[] list=app.getCurrentDir().list();
			for (int ii=0; ii<list.length; ii++) {
				if (new File(app.getCurrentDir(), list[ii]).isDirectory()) {
					// The "[dir] " prefix and the six-space prefix have the same width, and a
					// space sorts before '[', so after sorting plain files come first, then
					// directories, each group alphabetical.
					list[ii]="[dir] "+list[ii];
				} else {
					list[ii]="      "+list[ii];
				}
			}
			Arrays.sort(list);
			StringBuilder sb=new StringBuilder();
			for(String s : list) {
				sb.append("  ");
				sb.append(s);
				sb.append("\n");
			}
			cmd.display(sb.toString());
			return null;
		}
		
		protected String validate(Command cmd) {	
			return null;
		}

		protected String getUsage() {
			return "DIR";
		}
		
		protected String getDescription() {
			return "Display content of current directory";
		}
		
		protected String getCommand() {
			return "dir";
		}

		protected String getCommandAlt() {
			return "ls";
		}
	}
	
	/** 
	 * An action to run macro files.
	 */
	private static class DefaultRunMacroAction extends Action {
		public DefaultRunMacroAction(CLIApplication app) {
			super(app);
		}
		
		protected String execute(Command cmd) {
			int lineNo=0;
			String filename=cmd.getArgument(0);
			// Resolution order: the name as given, relative to the JVM directory; if that is not a
			// file, the name under the current directory; then ".mc" is appended to a name without
			// a dot. For example, "setup" in /work becomes /work/setup.mc, even when a file named
			// "setup" exists.
			File macroFile=new File(filename);
			if (!macroFile.isFile()) macroFile=new File(app.getCurrentDir(),filename);
			String macroFileName=macroFile.getName();
			File macroFileParent=macroFile.getParentFile();
			if (macroFileName.indexOf(".")<0) macroFileName+=".mc";
			macroFile=new File(macroFileParent, macroFileName);
			if (!macroFile.exists()) {
				return "Cannot find macro file '"+macroFile.getAbsolutePath()+"'";
			} else if (!macroFile.isFile()) {
				return "The macro file '"+macroFile.getAbsolutePath()+"' seems to be a directory";
			} else {
				try {
					BufferedReader fr=new BufferedReader(new FileReader(macroFile));
					String currentLine;
					while ((currentLine=fr.readLine())!=null) {
						// Comment lines and blank lines are skipped but still counted, so lineNo
						// matches the line number in the file.
						String line=currentLine.trim();
						lineNo++;
						if ((!line.startsWith("#"))&&
								(!line.equals(""))) {
							// Each line becomes a new Command with the same terminal, in the
							// default non-linux parsing mode, marked exclusive and echoed before
							// dispatch, so a macro may itself call runmacro.
							Command macrocmd=new Command(cmd.getSource(),line);
							macrocmd.setExclusive(true);
							cmd.display(line);
							app.execute(macrocmd);
						}
					}
					fr.close();
				} catch (IOException except) {
					// lineNo holds the count of lines read before the failure.
					return "I/O exception in macro file, line "+lineNo+
					  	   " ("+except.getLocalizedMessage()+")";
				}
			}
			return null;
		}
		
		protected String validate(Command cmd) {	
			if (cmd.countArgs()!=1) {
				return "Insufficient number of arguments.";
			}
			return null;
		}

		protected String getUsage() {
			return "RUNMACRO < file>\n"+
			  	 "  < file> is the macro to be executed";
		}
		
		protected String getDescription() {
			return "Run all commands within the file as macro";
		}
		
		protected String getCommand() {
			return "runmacro";
		}

		protected String getCommandAlt() {
			return "rm";
		}
	}
}
