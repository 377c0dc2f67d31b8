package at.grid.data;

/**
 * Exception thrown when the data source is not accessible
 */

@SuppressWarnings("serial")
public class DataConnectionException extends DataException {

	/**
	 * Constructor
	 */
	public DataConnectionException() {
	}

	/**
	 * Constructor
	 * 
	 * @param msg
	 *            exception message
	 */
	public DataConnectionException(String msg) {
		// Message is passed up unchanged; catching DataException also catches this type.
		super(msg);
	}
}
