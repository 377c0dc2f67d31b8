/*
 * Translates between textual parameter names and the integer parameter codes declared here, and
 * turns a code back into a readable description or short symbol. The constructor fills three
 * vectors of name/code pairs. The types vector holds accepted spellings, descript holds
 * human-readable labels and symbol holds short symbols. The parse method tries types and then
 * symbol, while describe and symbol scan by code and return the first matching name. Each instance
 * builds its own tables, so lookups need a constructed object even though the codes are static.
 */
package at.grid.data;

import java.util.Vector;

//
// The data-types
//
public class DataType {
	//
	// The data types
	//
	public final static int UNKNOWN = 0;
	/**
	 * Codes are only compared for equality, so the gaps between 13, 21 and 41 carry no meaning for
	 * lookup.
	 */
	public final static int TEMP_AVE = 1;
	public final static int TEMP_MIN = 2;
	public final static int TEMP_MAX = 3;
	public final static int PRECIP = 4;
	public final static int PRECIP_7_19 = 5;
	public final static int NEWSNOW = 6;
	public final static int WINDSPEED = 7;
	public final static int PRESSURE = 8;
	public final static int CLOUD = 9;
	public final static int HUMID = 10;
	public final static int SUN_REL = 11;
	public final static int SUN_ABS = 12;
	public final static int EVAP = 13;

	public final static int SNOWDEPTH = 21;
	public final static int SWE = 22;

	public final static int STREAMFLOW = 41;

	//
	// Internal vectors with type information, each element is in the form:
	//
	// [string]		type-name
	// [int]		type
	//
	Vector<DataTypeElement> types = new Vector<DataTypeElement>(10, 10);
	/**
	 * Only six codes get a description; describe(WINDSPEED) (code 7), for example, falls through
	 * to "Unknown".
	 */
	Vector<DataTypeElement> descript;
	Vector<DataTypeElement> symbol;

	public DataType() {
		// Several spellings share one code, e.g. "temp", "temp_ave" and "temperature" all give 1;
		// parse returns the code of the first entry whose name matches.
		types.add(new DataTypeElement("unknown", DataType.UNKNOWN));
		
		types.add(new DataTypeElement("temp", DataType.TEMP_AVE));
		types.add(new DataTypeElement("temp_ave", DataType.TEMP_AVE));
		types.add(new DataTypeElement("temperature", DataType.TEMP_AVE));
		types.add(new DataTypeElement("mintemp", DataType.TEMP_MIN));
		types.add(new DataTypeElement("temp_min", DataType.TEMP_MIN));
		types.add(new DataTypeElement("maxtemp", DataType.TEMP_MAX));
		types.add(new DataTypeElement("temp_max", DataType.TEMP_MAX));
		types.add(new DataTypeElement("precip", DataType.PRECIP));
		types.add(new DataTypeElement("precip_7_7", DataType.PRECIP));
		types.add(new DataTypeElement("precipitation", DataType.PRECIP));
		types.add(new DataTypeElement("precip_7_1", DataType.PRECIP_7_19));
		types.add(new DataTypeElement("newsnow", DataType.NEWSNOW));
		types.add(new DataTypeElement("windspeed", DataType.WINDSPEED));
		types.add(new DataTypeElement("pressure", DataType.PRESSURE));
		types.add(new DataTypeElement("cloud", DataType.CLOUD));
		types.add(new DataTypeElement("humid", DataType.HUMID));
		types.add(new DataTypeElement("humidity", DataType.HUMID));
		types.add(new DataTypeElement("sun_rel", DataType.SUN_REL));
		types.add(new DataTypeElement("relsunshine", DataType.SUN_REL));
		types.add(new DataTypeElement("sun_abs", DataType.SUN_ABS));
		types.add(new DataTypeElement("abssunshine", DataType.SUN_ABS));
		types.add(new DataTypeElement("evap", DataType.EVAP));
		types.add(new DataTypeElement("evaporation", DataType.EVAP));
		types.add(new DataTypeElement("snowdepth", DataType.SNOWDEPTH));
		types.add(new DataTypeElement("swe", DataType.SWE));
		types.add(new DataTypeElement("streamflow", DataType.STREAMFLOW));

		descript = new Vector<DataTypeElement>(10, 10);
		descript.add(new DataTypeElement("Average temperature", DataType.TEMP_AVE));
		descript.add(new DataTypeElement("Minimum temperature", DataType.TEMP_MIN));
		descript.add(new DataTypeElement("Maximum temperature", DataType.TEMP_MAX));
		descript.add(new DataTypeElement("Precipitation", DataType.PRECIP));
		descript.add(new DataTypeElement("Snowdepth", DataType.SNOWDEPTH));
		descript.add(new DataTypeElement("SWE", DataType.SWE));

		symbol = new Vector<DataTypeElement>(10, 10);
		// Besides serving symbol(), this vector is parse's fallback, so "P" parses to PRECIP (4)
		// and "w" to SWE (22).
		symbol.add(new DataTypeElement("?", DataType.UNKNOWN));
		symbol.add(new DataTypeElement("T_ave", DataType.TEMP_AVE));
		symbol.add(new DataTypeElement("T_min", DataType.TEMP_MIN));
		symbol.add(new DataTypeElement("T_max", DataType.TEMP_MAX));
		symbol.add(new DataTypeElement("P", DataType.PRECIP));
		symbol.add(new DataTypeElement("P_7_19", DataType.PRECIP_7_19));
		symbol.add(new DataTypeElement("z_p_s", DataType.NEWSNOW));
		symbol.add(new DataTypeElement("v", DataType.WINDSPEED));
		symbol.add(new DataTypeElement("pp", DataType.PRESSURE));
		symbol.add(new DataTypeElement("B", DataType.CLOUD));
		symbol.add(new DataTypeElement("rh", DataType.HUMID));
		symbol.add(new DataTypeElement("s_rel", DataType.SUN_REL));
		symbol.add(new DataTypeElement("s_abs", DataType.SUN_ABS));
		symbol.add(new DataTypeElement("E", DataType.EVAP));
		symbol.add(new DataTypeElement("z_s", DataType.SNOWDEPTH));
		symbol.add(new DataTypeElement("w", DataType.SWE));
		symbol.add(new DataTypeElement("q", DataType.STREAMFLOW));
	}

	//
	// Parse a string and get the data-type, return DataType.UNKNOWN if
	// parsing was not successful
	//
	public int parse(String type) {
		DataTypeElement	e;

		// Try to compare to the standard names
		for(int ii=0; ii<types.size(); ii++) {
			e = types.elementAt(ii);
			// Both sides are lowercased, so matching ignores case ("TEMP" gives 1); a null
			// argument throws NullPointerException here.
			if(e.name.toLowerCase().equals(type.toLowerCase()))
				return e.type;
		}

		// Try to compare to data symbols
		for(int ii=0; ii<symbol.size(); ii++) {
			// Reached only when no spelling matched, so a string found in both vectors takes its
			// code from types.
			e = symbol.elementAt(ii);
			if(e.name.toLowerCase().equals(type.toLowerCase()))
				return e.type;
		}

		// A failed parse and the spelling "unknown" both yield 0, so callers cannot tell them
		// apart by the result.
		return DataType.UNKNOWN;
	}

	//
	// Return a short description for the specified data-type
	//
	public String describe(int type) {
		DataTypeElement e;

		for(int ii=0; ii<descript.size(); ii++) {
			e = descript.elementAt(ii);
			if(e.type == type)
				return e.name;
		}

		// Also returned for UNKNOWN itself, since descript has no entry for code 0.
		return "Unknown";
	}

	//
	// Return a short symbol string for the specified data-type
	//
	public String symbol(int type) {
		DataTypeElement e;

		for(int ii=0; ii<symbol.size(); ii++) {
			e = symbol.elementAt(ii);
			if(e.type == type)
				return e.name;
		}

		// Any unlisted code gets "?", the same string UNKNOWN's own entry maps to.
		return "?";
	}
}
