package at.grid.data;

//
// Is thrown, when the element is already in the list
//
public class DoubleDefinitionException extends DataException {
	/**
	 * Thrown by FileDataDefinition.addData when the data type is already registered.
	 */
	public DoubleDefinitionException() {
		super();
	}
	public DoubleDefinitionException(String s) {
		super(s);
	}
}
