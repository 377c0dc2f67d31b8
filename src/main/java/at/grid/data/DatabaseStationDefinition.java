package at.grid.data;

/**
 * Adds the database table name and the short-name select key to the file column keys.
 */
public class DatabaseStationDefinition extends FileStationDefinition {
	//
	// The name of the table in the database
	//
	public String tableName;

	//
	// The key for the short-name of the stations
	//
	public String selectShortName;

	public DatabaseStationDefinition() {
		super();
		tableName			= new String();
		selectShortName		= new String();
	}

	public DatabaseStationDefinition
		(
			String table,
			String shortName,
			String stationName,
			String stationShortName,
			String stationX,
			String stationY,
			String stationZ
		) {
		super(stationName, stationShortName, stationX, stationY, stationZ);
		// Unlike the superclass, a null table or shortName throws NullPointerException here
		// instead of becoming an empty string.
		tableName			= new String(table);
		selectShortName		= new String(shortName);
	}
}
