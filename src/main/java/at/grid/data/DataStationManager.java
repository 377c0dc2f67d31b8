package at.grid.data;

import at.grid.file.DataTableException;
import at.grid.file.FileParsingException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

/**
 * Holds the loaded stations in insertion order. A station's position in this vector is the index
 * every index-based method takes and returns.
 */
public class DataStationManager {
	//
	// Vector of DataStation s
	//
	private Vector<DataStation> station = new Vector<DataStation>(5, 1);

	public DataStationManager() {}

	public int getNoOfStations() {
		return station.size();
	}

	public void addStation(DataStation stat) {
		station.addElement(stat);
	}

	public void addStation(File f, FileStationDefinition statDef, FileDataDefinition dataDef)
		throws	FileNotFoundException,
				FileParsingException,
				DataConnectionException,
				ParseException,
				IOException,
				DataException {
			//
			// Adds a new station to the list by reading a file on disk
			//
			// Throws exceptions:
			//
			// -    FileNotFoundException
			// IO-error or File not found
			//
			// -    FileParsingException
			// Wrong content of data file
			//
			// -	DataConnectionException
			// Connection to external datasource is not available
			//
			// -	ParseException
			// Parsing error from file beginning
			//
			// -	DataException
			// Station is already in the list
			//

		try {
			DataStation stat = new DataStation();                       // Create station
			stat.readFile(f);                                           // Read file
			stat.loadStationDef(statDef);                               // Load station data
			// The duplicate check runs after loadStationDef and before loadFileData, so a station
			// already in the list is rejected before its data is loaded.
			if(this.hasStation(stat))
				throw new DataException("Station is already in the list");
			stat.loadFileData(dataDef);                                 // Load file data
			station.addElement(stat);
		} catch(DataTableException except) {
			// Only the message of the table error is kept. The station has not been added at this
			// point.
			throw new FileParsingException("Error while parsing table: " + except.getMessage());
		}
	}

	/**
	 * Removing shifts every later station down by one, so index lists obtained earlier no longer
	 * match.
	 */
	public void removeStation(int index) throws IndexOutOfBoundsException {
		if(index >= 0 && index < station.size())
			station.removeElementAt(index);
		else
			throw new IndexOutOfBoundsException("Index out of range");
	}

	public void removeAllStations() {
		station.removeAllElements();
	}

	//
	// Get a list containing all the stations which have the specified
	// parameter available
	//
	public int[] getStationIndexList(int paramDef) {
		// Sized for the case where every station has the parameter, then trimmed. Example: 5
		// stations with the parameter at positions 1 and 3 give {1, 3}, in ascending order.
		int[]	indexList = new int[station.size()],
				result;
		int		index = 0;

		for(int ii=0; ii<station.size(); ii++) {
			// Check if stationII has the requested parameter
			if(station.elementAt(ii).hasParameter(paramDef)) {
				indexList[index] = ii;
				index++;
			}
		}

		// Create an array with the exact number of stations
		result = new int[index];
		for(int ii=0; ii<index; ii++)
			result[ii] = indexList[ii];

		return result;
	}

	//
	// Returns al list of station names
	//
	public String[] getStationList() {
		String[] result = new String[this.getNoOfStations()];
		
		for(int ii=0; ii<this.getNoOfStations(); ii++)
			result[ii] = new String(this.getStation(ii).getName());
		
		return result;
	}

	//
	// Returns al list of station names for the specified index vector
	//
	public String[] getStationList(int[] sel) throws IndexOutOfBoundsException {
		String[] result = new String[sel.length];
		
		for(int ii=0; ii<sel.length; ii++)
			result[ii] = new String(this.getStation(sel[ii]).getName());
		
		return result;
	}

	//
	// Get the coordinates for all stations in the list
	//
	public Coordinates3D[] getCoordinates3D(int[] indexList) {
		Coordinates3D[] result = new Coordinates3D[indexList.length];
		DataStation		stat;

		for(int ii=0; ii<indexList.length; ii++) {
			// Indexes are not range-checked here. An out-of-range entry makes Vector.elementAt
			// throw ArrayIndexOutOfBoundsException.
			stat = station.elementAt(indexList[ii]);
			result[ii] = stat.getCoordinates3D();
		}

		return result;
	}

	//
	// Get all values from the stations in the list
	//
	public double[] getValues(int paramDef, Date dt) {
		// Only stations that have paramDef are queried. The result is in the same order as
		// getStationIndexList.
		return getValues(paramDef, this.getStationIndexList(paramDef), dt);
	}
		
	public double[] getValues(int paramDef, int[] indexList, Date dt) {
		double[]		result = new double[indexList.length];
		DataStation		stat;

			for(int ii=0; ii<indexList.length; ii++) {
			stat = station.elementAt(indexList[ii]);
			// result[ii] belongs to station indexList[ii].
			result[ii] = stat.getData(paramDef).getValue(dt, Double.NaN);
		}

		return result;
	}
	
	//
	// Return the station objects having the specified index
	//
	public DataStation[] getStations(int[] indexList) {
		DataStation[] list = new DataStation[indexList.length];

		for(int ii=0; ii<indexList.length; ii++)
			list[ii] = station.elementAt(indexList[ii]);

		return list;
	}

	//
	// Return the station object having the specified index
	//
	public DataStation getStation(int index) throws IndexOutOfBoundsException {
		if(index >= 0 && index < station.size())
			return station.elementAt(index);
		else
			throw new IndexOutOfBoundsException("Station index out of range: " + index);
	}
	
	//
	// Return all station objects
	//
	public DataStation[] getStations() {
		// The array is new, but it holds the same station objects as the list.
		DataStation[]	result = new DataStation[station.size()];

		for(int ii=0; ii<station.size(); ii++)
			result[ii] = station.elementAt(ii);

		return result;
	}

	//
	// Check if a station with the same name and coordinates is in the list
	//
	public boolean hasStation(DataStation stat) {
		boolean		found = false;
		DataStation	localStat;
		
		// Stops at the first match. A duplicate means both the name and the coordinates are equal.
		for(int ii=0; ii<station.size() && !found; ii++) {
			localStat = station.elementAt(ii);
			if(stat.name.equals(localStat.name) && stat.coord.equals(localStat.coord))
				found = true;
		}
			
		return found;
	}
}
