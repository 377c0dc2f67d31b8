package at.grid.cmd.command;

import at.grid.cmd.application.Message;
import at.grid.cmd.application.MessageApplication;

import java.security.InvalidParameterException;
import java.util.StringTokenizer;

/**
 * This class represents a command.
 */

public class Command {

    /**
     * The string of this command as it has been entered
     */
    private String commandLine;

    /**
     * The first non switch string part of the command text
     */
    private String action;

    /**
     * The active terminal
     */
    private CommandSource source;

    /**
     * The string part of the command for the target
     */
    private String target;

    /**
     * Text of this command
     */
    private String text;

    /**
     * String list for the arguments
     */
    private String args[];

    /**
     * String list for the switches without value details
     */
    private String switches[];

    /**
     * String list for the switch details
     */
    private String switchValues[];

    /**
     * filename for redirected output
     */
    private String redirect;

    /**
     * Flag that stores the presence of the switch for help
     */
    private boolean helpRequested;

    /**
     * Flag that is set if a target has been selected explicitly
     */
    private boolean exclusive;

    /**
     * Constructor that sets target string and action string and parses the
     * action string to store arguments and switches
     *
     * @param source terminal that issued that command
     * @param targetStr target string
     * @param actionStr action string
     * @throws InvalidParameterException if any parameter is empty
     */
    public Command(
        CommandSource source,
        String targetStr,
        String actionStr)
        throws InvalidParameterException {

        // A null string fails here with NullPointerException; only the empty string gets
        // InvalidParameterException.
        if (targetStr.equals("") || actionStr.equals("")) {
            throw new InvalidParameterException("No target or action text provided");
        }

        this.source = source;
        // The target is set before parsing so that parseText can reject a dotted action such as
        // "host.list" as a second target.
        this.target = new String(targetStr);
        this.commandLine = new String(actionStr);

        this.parseText(actionStr);
        // This is set after parsing, so every new command starts as not exclusive.
        this.exclusive = false;

    }

    /**
     * Constructor accepting a single string controlling all constructions
     * of new Command objects. Target may be unspecified but value is not null
     * or the empty string but assigned ""
     *
     * @param source terminal that issued that command
     * @param actionStr entered command
     * @throws InvalidParameterException
     */
    public Command(
        CommandSource source,
        String actionStr)
        throws InvalidParameterException {
        if (actionStr.trim().equals("")) {
            throw new InvalidParameterException("No action text provided");
        }

        this.source = source;
        // Null tells parseText that no target was given separately. After parsing, the target is
        // either "" or the prefix of a dotted action, so it is never null.
        this.target = null;
        this.commandLine = new String(actionStr);

        this.parseText(actionStr);
        this.exclusive = false;

    }

    /**
     * This method parses a string and initialises the internal object variables
     * such as arguments, switches and value details
     *
     * @param parseText text to parse
     * @throws InvalidParameterException
     */
    private void parseText(String parseText) throws InvalidParameterException {

        // Prefix shortcuts: ">host" becomes "target host", and ":m" or "&m" becomes "runmacro m".
        // Only one rewrite applies, because "target ..." no longer starts with ":" or "&".
        if (parseText.startsWith(">")) {
            parseText = "target " + parseText.substring(1);
        }

        if (parseText.startsWith(":")) {
            parseText = "runmacro " + parseText.substring(1);
        }

        if (parseText.startsWith("&")) {
            parseText = "runmacro " + parseText.substring(1);
        }

        StringTokenizer tok = new StringTokenizer(parseText, " ");

        String textArgs[] = new String[tok.countTokens() - 1];

        // The action is lowercased before the split, so "Host.LIST" gives the target "host" and
        // the action "list". A target passed to the constructor keeps its case.
        this.action = tok.nextToken().toLowerCase();
        StringTokenizer actionTok = new StringTokenizer(this.action, ".");
        // StringTokenizer drops empty tokens, so "host." and ".list" count as one token and give
        // no target. "a.b.c" is rejected.
        if (actionTok.countTokens() == 1) {
            if (this.target == null) {
                this.target = new String();
            }
        } else if (actionTok.countTokens() == 2) {
            if (this.target != null) {
                throw new InvalidParameterException("Double target definition");
            }
            this.target = actionTok.nextToken();
            this.action = actionTok.nextToken();
        } else {
            throw new InvalidParameterException("Parsing error of action string");
        }

        // The text is the action without its target prefix, followed by every token joined by
        // single spaces. For example, "host.List  /a  x" gives "list /a x".
        StringBuffer textBuf = new StringBuffer();
        textBuf.append(this.action);

        int countArgs = 0;
        int countSwitches = 0;
        // The first pass only counts tokens to size the arrays. Tokens starting with ">" are
        // redirects, so they count as neither arguments nor switches.
        for (int ii = 0; ii < textArgs.length; ii++) {
            textArgs[ii] = tok.nextToken();
            if (textArgs[ii].startsWith("/")) {
                countSwitches++;
            } else if (!textArgs[ii].startsWith(">")) {
                countArgs++;
            }
            textBuf.append(" ");
            textBuf.append(textArgs[ii]);
        }
        this.text = textBuf.toString();

        this.redirect = null;
        this.args = new String[countArgs];
        this.switches = new String[countSwitches];
        this.switchValues = new String[countSwitches];
        countArgs = 0;
        countSwitches = 0;
        // The second pass fills the arrays in input order. Indexes in args, switches and
        // switchValues follow that order.
        for (int ii = 0; ii < textArgs.length; ii++) {
            if (textArgs[ii].startsWith("/")) {
                StringTokenizer switchTok =
                    new StringTokenizer(textArgs[ii], "=");
                this.switches[countSwitches] =
                    new String(switchTok.nextToken());
                // Help needs exactly "/?". The switch is stored as entered, with its leading slash
                // and original case.
                if (this.switches[countSwitches].equals("/?")) {
                    this.setHelpRequested(true);
                }
                if (switchTok.hasMoreTokens()) {
                    this.switchValues[countSwitches] =
                        new String(switchTok.nextToken());
                } else {
                    this.switchValues[countSwitches] = null;
                }
                countSwitches++;
            } else if (textArgs[ii].startsWith(">")) {
                // If several redirect tokens are given, the last one wins. A lone ">" gives an
                // empty file name, yet hasRedirect still returns true.
                this.redirect = textArgs[ii].substring(1);
            } else {
                this.args[countArgs] = new String(textArgs[ii]);
                countArgs++;
            }
        }

    }

    /**
     * Echoes the command line exactly as entered, before any shortcut rewriting, to the command's
     * own source. The source must not be null.
     */
    public Message sendMessage(MessageApplication msgApp) {

        Message msg = msgApp.newMessage(
            this.commandLine,
            this.getSource().getIdentification(),
            1,
            Message.COMMAND);
        this.getSource().displayMessage(msg);
        return msg;
    }

    /**
     * @return number of arguments
     */
    public int getNoOfArgs() {
        return this.args.length;
    }

    /**
     * @return number of switches
     */
    public int getNoOfSwitches() {
        return this.switches.length;
    }

    /**
     * @param newAction action
     */
    public void setAction(String newAction) {
        // The value is stored as given, without lowercasing, and the text is not updated.
        this.action = newAction;
    }

    /**
     * @return action
     */
    public String getAction() {
        return this.action;
    }

    /**
     * @return terminal that initiated the command in question or null
     * if no terminal was initially involved
     */
    public CommandSource getSource() {
        return this.source;
    }

    /**
     * @return target
     */
    public String getTarget() {
        return this.target;
    }

    /**
     * @return boolean true if target is set to something else than the
     * empty string
     */
    public boolean hasTarget() {
        // The target is never null after construction, and setTarget(null) fails in new String, so
        // this equals call cannot meet null.
        return !this.target.equals("");
    }

    /**
     * @param target target
     */
    public void setTarget(String target) {
        this.target = new String(target);
    }

    /**
     * @return array of arguments
     */
    public String[] getAllArgs() {
        // Returns the internal array itself, so changes made by a caller alter this command.
        return this.args;
    }

    /**
     * @return array of switches
     */
    public String[] getAllSwitches() {
        return this.switches;
    }

    /**
     * @return array of switch values
     */
    public String[] getAllSwitchValues() {
        return this.switchValues;
    }

    /**
     * @param index index of argument
     * @return argument at index
     * @throws ArrayIndexOutOfBoundsException if the index is too high
     */
    public String getArgs(int index)
        throws ArrayIndexOutOfBoundsException {
        // Negative indexes pass this check but still fail with the same exception type on the
        // array access.
        if (index >= this.getNoOfArgs()) {
            throw new ArrayIndexOutOfBoundsException(
                "Index " + index + " exceeds number of arguments: " +
                    this.getNoOfArgs());
        }
        return this.args[index];
    }

    /**
     * @param index index of switch
     * @return name of switch
     * @throws ArrayIndexOutOfBoundsException if index too high
     */
    public String getSwitches(int index)
        throws ArrayIndexOutOfBoundsException {
        if (index >= this.getNoOfSwitches()) {
            throw new ArrayIndexOutOfBoundsException(
                "Index " + index +
                    " exceeds number of switches: " +
                    this.getNoOfSwitches());
        }
        return this.switches[index];
    }

    /**
     * @param index index of switch
     * @return value of switch at given index
     * @throws ArrayIndexOutOfBoundsException if index is too high
     */
    public String getSwitchValue(int index)
        throws ArrayIndexOutOfBoundsException {
        if (index >= this.getNoOfSwitches()) {
            throw new ArrayIndexOutOfBoundsException(
                "Index " + index +
                    " exceeds number of switches: " +
                    this.getNoOfSwitches());
        }
        return this.switchValues[index];
    }

    /**
     * @param index index of switch
     * @return value of switch at given index
     * @throws ArrayIndexOutOfBoundsException if index is too high
     * @see #getSwitchValue
     */
    public String getSwitchValues(int index)
        throws ArrayIndexOutOfBoundsException {
        return this.getSwitchValue(index);
    }

    /**
     * @param sw switch
     * @return value of switch identified by sw or null if switch does not exist
     */
    public String getSwitchValue(String sw) {
        // Returns null both for a missing switch and for a switch without a value; use hasSwitch
        // to tell them apart.
        int index = this.getSwitchIndex(sw);
        if (index < 0) {
            return null;
        } else {
            return this.getSwitchValues(index);
        }
    }

    /**
     * Check if command has a certain switch set
     *
     * @param sw switch
     * @return true if command has the switch set
     */
    public boolean hasSwitch(String sw) {
        boolean result = false;
        for (int ii = 0; ii < this.switches.length && !result; ii++) {
            // The match ignores case, so "/V" finds "/v". The caller must include the leading
            // slash.
            if (this.switches[ii].toLowerCase().equals(sw.toLowerCase())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * @param sw switch string
     * @return index of switch or -1 if switch not set
     */
    public int getSwitchIndex(String sw) {
        int result = -1;
        // If a switch is repeated, the index of its first occurrence is returned.
        for (int ii = 0; ii < this.switches.length && result < 0; ii++) {
            if (this.switches[ii].toLowerCase().equals(sw.toLowerCase())) {
                result = ii;
            }
        }
        return result;
    }

    /**
     * @param val flag value
     */
    private void setHelpRequested(boolean val) {
        this.helpRequested = val;
    }

    /**
     * @return flag, true if synopsis/help has been requested
     */
    public boolean isHelpRequested() {
        return this.helpRequested;
    }

    /**
     * @return true if target of this command has been selected explicitly
     */
    public boolean isExclusive() {
        return this.exclusive;
    }

    /**
     * @param value exclusive
     */
    public void setExclusive(boolean value) {
        this.exclusive = value;
    }

    /**
     * @return command text
     */
    public String getText() {
        return this.text;
    }

    /**
     * @return true if output should be redirected in a file
     */
    public boolean hasRedirect() {
        return (this.redirect != null);
    }

    /**
     * @return file name for redirected output
     */
    public String getRedirect() {
        return this.redirect;
    }

}
