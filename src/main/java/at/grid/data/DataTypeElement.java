package at.grid.data;

//
// A single element for the DataType class
//
class DataTypeElement {
	/**
	 * Pairs one name or symbol with a type code. The same code may appear in many elements.
	 */
	String	name;
	int		type;

	DataTypeElement(String name, int type) {
		this.name = name;
		this.type = type;
	}
}
