package at.grid.data;

import java.util.Date;
import java.util.Vector;

public class FileDataDefinition {
	//
	// These keys specifies the names of the corresponding table
	// header columns of this file
	//
	// The name of the column which stores the specified datasource
	public String keyTable;
	// The name of the column which stores the date for one record
	public String keyDate;

	//
	// From- and to-date for this station
	//
	public Date fromDate, toDate;

	//
	// Vector for all possibly obtained data-values
	//
	private Vector<String> listKey;
	/**
	 * Parallel to listKey: entry i of both vectors describes one column, and the two are always
	 * changed together.
	 */
	private Vector<Integer> listType;
	
	public FileDataDefinition() {
		this("", "", null, null);
	}
	
	public FileDataDefinition
		(
			String table, 
			String dateCol,
			Date	from,
			Date	to
		) {
		keyTable			= table;
		keyDate				= dateCol;
		// Dates are copied, so later changes to the caller's Date objects do not affect this
		// definition. Null means no limit is set.
		if(from == null)
			fromDate		= null;
		else
			fromDate		= new Date(from.getTime());
		if(to == null)
			toDate			= null;
		else
			toDate			= new Date(to.getTime());
		listKey				= new Vector<String>(3,3);
		listType			= new Vector<Integer>(3,3);
	}

	//
	// Get the number of defined data elements
	//
	public int getNoOfData() {
		return listKey.size();
	}

	//
	// Add a new data element, throws if the list contains this data-type already
	//
	public void addData(String columnTitle, int paramDef)
		throws DoubleDefinitionException {
		// Duplicates are judged by type only, so one column title may be registered under two
		// types.
		for(int ii=0; ii<listType.size(); ii++)
			if(this.getValueType(ii) == paramDef)
				throw new DoubleDefinitionException("Data type already in list");
		listKey.addElement(columnTitle);
		listType.addElement(new Integer(paramDef));
	}

	//
	// Add a new data element if the list contains this data-type it is overwritten
	//
	public void setData(String columnTitle, int paramDef)
		throws DoubleDefinitionException {
		int index = -1;

		for(int ii=0; ii<listType.size() && index < 0; ii++)
			if(getValueType(ii) == paramDef)
				index = ii;

		// Reaching addData means the type is absent, so it cannot throw here.
		if(index < 0)
			addData(columnTitle, paramDef);
		else {
			listKey.setElementAt(columnTitle, index);
			listType.setElementAt(new Integer(paramDef), index);
		}

	}

	//
	// Get the datafield at position index of the data table
	//
	public String getValueDef(int index) {
		// An index out of range throws ArrayIndexOutOfBoundsException.
		return listKey.elementAt(index);
	}

	//
	// Get the Int type of the data record at position index
	//
	public int getValueType(int index) {
		return listType.elementAt(index).intValue();
	}
}
