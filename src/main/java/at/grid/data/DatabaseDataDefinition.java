package at.grid.data;

import java.util.Date;

public class DatabaseDataDefinition extends FileDataDefinition {
	// The short-name key
	public String keyShortName;
	// A key value of this database
	public String keyValue;

	public DatabaseDataDefinition() {
		this("", "", "", null, null);
	}

	public DatabaseDataDefinition
		(
			String table,
			String shortName,
			String dateCol,
			Date	from,
			Date	to
		) {
		super(table, dateCol, from, to);
		// A null shortName throws NullPointerException here. keyValue is not set by either
		// constructor and stays null until assigned.
		keyShortName		= new String(shortName);
	}
}
