package at.grid.util.cli;

/** 
 * An <i>Action</i> represents an executable command with its parameters and (short) description.
 */
public abstract class Action {
	protected CLIApplication app;
	protected String command="";
	
	/**
	 * Creates a new Action.
	 * 
	 * @param app the <CLIApplication> this action belongs to
	 */
	public Action(CLIApplication app) {
		this.app=app;
	}
	
	/**
	 * Executes a command by calling the subclassed execute-method. If necessary, this method
	 * will also display a help message or an error.
	 * 
	 * @param cmd the command to be executed
	 */
	public final void executeAction(Command cmd) {
		// validate runs before the help check, but its result is ignored for help requests, so
		// "-?" shows the usage even when the arguments are wrong.
		String validation=validate(cmd);
		if (cmd.isHelprequest()) {
			cmd.display(getUsage()+"\n... "+getDescription());
		} else
		if (validation!=null) {
			cmd.display("ERROR! "+validation);
		} else {
			String result=execute(cmd);
			// Subclasses return null for success. Any returned text is shown with the same "ERROR!
			// " prefix as a validation failure.
			if (result!=null) cmd.display("ERROR! "+result);
		}		
	}
	
	/**
	 * Executes a command and returns an error. Must be implemented
	 * in a derived class.
	 * 
	 * @param cmd The command to be executed.
	 * @return A null, if successful, a description of the problem, if not.
	 */
	protected abstract String execute(Command cmd);
	
	/**
	 * Validates command parameter and returns an error. Must be implemented
	 * in a derived class.
	 * 
	 * @param cmd The command to be validated.
	 * @return A null, if successful, a description of the problem, if not.
	 */
	protected abstract String validate(Command cmd);
	
	/**
	 * Returns usage information. Must be implemented
	 * in a derived class.
	 */
	protected abstract String getUsage();
	
	/**
	 * Returns a description of this action. Must be implemented
	 * in a derived class.
	 */
	protected abstract String getDescription();
	
	/**
	 * Returns the command name. Must be implemented
	 * in a derived class.
	 */
	protected abstract String getCommand();
	
	/**
	 * Returns optional alternative name or shortcut of a command.
	 */
	protected String getCommandAlt() {
		// A null alternative registers no shortcut.
		return null;
	}

}
