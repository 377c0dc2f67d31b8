/*
 * Raised by FileParser for missing keywords and unparsable integer values.
 */
package at.grid.file;

import java.io.IOException;

public class FileParsingException extends IOException {
	public FileParsingException() {
		super();
	}

	public FileParsingException(String s) {
		super(s);
	}
}
