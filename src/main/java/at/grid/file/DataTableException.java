/*
 * Parse error raised by DataTable.readTable, carrying the table's 1-based row count as its error
 * offset.
 */
package at.grid.file;

import java.text.ParseException;

public class DataTableException extends ParseException {
	public DataTableException(String s) {
		this(s, 0);
	}
	
	public DataTableException(String s, int errorOffset) {
		super(s, errorOffset);
	}
}
