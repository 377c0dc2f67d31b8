package at.grid.data;

/**
 * The exception to be thrown if a requested station does not exist.
 */
public class UnknownStationException extends DataException {
	/**
	 * No message; the String form can name the missing station.
	 */
	public UnknownStationException() {
		// Do nothing special
	}

	/**
	 * The message is handed on to DataException.
	 */
	public UnknownStationException(String s) {
		super(s);
	}
}
