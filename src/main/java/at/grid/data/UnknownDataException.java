package at.grid.data;

/**
 * The exception to be thrown if a requested data does not exist.
 */
public class UnknownDataException extends DataException {
	/**
	 * No message; the String form can name the missing data.
	 */
	public UnknownDataException() {
		// Do nothing special
	}

	/**
	 * The message is handed on to DataException.
	 */
	public UnknownDataException(String s) {
		super(s);
	}

}
