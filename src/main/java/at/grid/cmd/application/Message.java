package at.grid.cmd.application;

import java.text.DateFormat;
import java.util.Date;

/**
 * Class for storing messages in a message list
 */
public class Message {

    /** message: command OK */
    public final static int OK = 0;
    /** message: something was not correct */
    public final static int PROBLEM = 1;
    /** message: an error occurred */
    public final static int ERROR = 2;
    /** message: status of system */
    public final static int STATUS = 3;
    /** message: command sent to target */
    public final static int COMMAND = 4;
    /** message: information of system */
    public final static int INFO = 5;


    /** the text of the message */
    private String text;

    /** the source of the message, i.e. the user interface that generated the message */
    private String source;

    /** date of message */
    private Date date;

    /** debug level for the message */
    private int debugLevel;

    /** internal/unique message ID, may be used for filter */
    private long messageId;
    
    /**
     * message classification.
     * @see Message#OK
     * @see Message#PROBLEM
     * @see Message#ERROR
     */
    private int messageType;


    /**
     * protected Message constructor, needed for MessageApplication
     *
     * @param text the text of the message
     * @param source the source of the message, i.e. the user interface that generated the message
     * @param messageType type of message
     * @param messageId id of message
     */
    protected Message(String text, String source, int debugLevel, int messageType, long messageId) {
        // Text and source must not be null; copies are stored.
        this.text = new String(text);
        this.source = new String(source);
        this.debugLevel = debugLevel;
        this.messageType = messageType;
        this.messageId = messageId;
        // The timestamp is taken when the message object is built.
        this.date = new Date();
    }



    //
    //   PUBLIC INTERFACE
    //
    //


    //
    //  GENERAL ACCESS METHODS
    //


    /**
     *
     * <b>(L3)</b>
     *
     * Return message text
     *
     * @return message text
     */
    public String getText() {
        return text;
    }

    /**
     *
     * <b>(L3)</b>
     *
     * Return message source
     *
     * @return message source
     */
    public String getSource() {
        return source;
    }


    /**
     *
     * <b>(L3)</b>
     *
     * Return message date
     *
     * @return message date
     */
    public Date getDate() {
        return date;
    }

    /**
     *
     * <b>(L3)</b>
     *
     * Return message debug level
     *
     * @return message debug level
     */
    public int getDebugLevel() {
        return debugLevel;
    }
    
      /**
     *
     * Return unique message id
     *
     * @return message ID
     */
    public long getMessageId() {
        // Unique only within one MessageApplication between two resets.
        return messageId;
    }
                                                            
    /**
     *
     * <b>(L3)</b>
     *
     * Return message type
     *
     * @return message type
     * @see Message#OK
     * @see Message#PROBLEM
     * @see Message#ERROR
     */
    public int getMessageType() {
        return messageType;
    }


    //
    //   TYPE IDENTIFIER HANDLING
    //


    /**
     *
     * <b>(L3)</b>
     *
     * Returns the type text for a message type, returns <tt>UNKNOWN</tt> for
     * unknown message types and for <tt>OK</tt>.
     *
     * @return the type text
     */
    public String getTypeText (int type) {
        // Uses the argument, not this message's type. OK (0) has no case and yields "UNKNOWN".
        switch (type) {
            case PROBLEM: return "PROBLEM";
            case ERROR: return "ERROR";
            case STATUS: return "STATUS";
            case COMMAND: return "COMMAND";
            case INFO: return "INFO";
            default: return "UNKNOWN";
        }
    }


    //
    //   FILTER HANDLING
    //


    /**
     *
     * <b>(L3)</b>
     *
     * Check, if Message object matches a MessageFilter<br/><br/>
     * THIS FUNCTION IS CURRENTLY NOT IMPLEMENTED !!!
     *
     * @param filter the MessageFilter to match messages against
     * @return true: message matches filter conditions, false: message doesn't match
     */
    protected boolean matchFilter (MessageFilter filter) {
        return (true);
    }


    //
    //  REPRESENTATION
    //
    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        // Source "ui", type ERROR and text "bad" give "[UI] ERROR: bad (<date>)", with the date in
        // the default locale's format.
        s.append ("["+source.toUpperCase()+"] ");
        s.append (getTypeText(messageType)+": ");
        s.append (text);
        s.append (" ("+ DateFormat.getDateTimeInstance().format(date) + ")");
        return s.toString();
    }


} // Class Message
