package at.grid.data;

//
// Is thrown, when data are incompatible
//
public class IncompatibleDataException extends DataException {
	/**
	 * Has the same content as DataException; the separate type lets callers catch incompatible
	 * data on its own.
	 */
	public IncompatibleDataException() {
		super();
	}
	public IncompatibleDataException(String s) {
		super(s);
	}
}
