package at.grid.data;

//
// The definition of a file with station informations
//
// This could be either a file on disk or a file from a database.
// Station related file are organized in tables where the columns
// header titles define the information which is stored in this row
//

public class FileStationDefinition {
	//
	// These keys specifies the names of the corresponding table
	// header columns of this file
	//
	public String keyName;
	public String keyShortName;
	public String keyX, keyY, keyZ;

	/**
	 * Every key starts as an empty string, never null, so callers can compare keys without null
	 * checks.
	 */
	public FileStationDefinition() {
		keyName = new String();
		keyShortName = new String();
		keyX = new String();
		keyY = new String();
		keyZ = new String();
	}
	
	//
	// Null keys are stored as empty strings
	//
	public FileStationDefinition(String name, String shortName, 
									String x, String y, String z) {
		// Each key is copied, and a null argument becomes an empty string.
		if(name == null)
			keyName = new String();
		else
			keyName = new String(name);
		if(shortName == null)
			keyShortName = new String();
		else
			keyShortName = new String(shortName);
		if(x == null)
			keyX	= new String();
		else
			keyX	= new String(x);
		if(y == null)
			keyY	= new String();
		else
			keyY	= new String(y);
		if(z == null)
			keyZ	= new String();
		else
			keyZ	= new String(z);
	}
}
