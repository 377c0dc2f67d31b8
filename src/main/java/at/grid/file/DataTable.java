package at.grid.file;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Class for reading a predefined table from a FileLineAccess.
 * If no columns are defined, the column definition (names of columns) is read
 * from the file when calling the readTable() method, followed by the content
 * lines until a line starting with "&lt;name&gt;.end".
 *
 */
public class DataTable {
	
	/**
	 * Column names in file order; a name's position here is the index into every row array.
	 */
	private Vector<String> columnDef;
	/**
	 * One String array per data row, each exactly as long as columnDef was when the row was read.
	 */
	private Vector<String[]> tableLine;
    private String[] lineVal;
	private String tableName;
	private String columnSeparator;	
	private String dateFormat;
    private String dateTimeFormat;
	private boolean matchCase;

	/**
	 * Decides what getFirstRow does with an unknown column name: throw when true, return -1 when
	 * false.
	 */
	private boolean strict = true;

 	/**
	 * Constructs a new table parser with name <i>""</i>, and with
	 * case insensitive keywords.
	 * Columns are separated by white spaces ("space", "tab", ",", ";").
	 */
	public DataTable() {
		// Each character of the separator string splits columns on its own: space, tab, comma and
		// semicolon.
		this("", " \t,;", false);
	}
	
	/**
	 * Constructs a new table parser named <i>name</i>, and with
	 * case insensitive keywords. The specified name must match the
	 * one found in the table header in the file.
	 * Columns are separated by white spaces ("space", "tab", ",", ";").
	 */
	public DataTable(String name) {
		this(name, " \t,;", false);
	}	

	/**
	 * Constructs a new table parser named <i>name</i>. The specified name must match 
	 * the one found in the table header in the file.
	 * Columns are separated by white spaces ("space", "tab", ",", ";").
	 * 
	 * @param matchCase the keywords are either case sensitive (<i>true</i>) or case 
	 * insensitive (<i>false</i>).
	 */
	public DataTable(String name, boolean matchCase) {
		this(name, " \t,;", matchCase);
	}	

	/**
	 * Constructs a new table parser named <i>name</i>. The specified name must match the
	 * one found in the table header in the file. The column separators are specified by
	 * the string given as <i>separator</i>.
	 */
	public DataTable(String name, String separator, boolean matchCase) {
		columnDef = new Vector<String>(5,5);
		tableLine = new Vector<String[]>(50,50);
		tableName = new String(name);
		columnSeparator = new String(separator);
		dateFormat = new String("dd.MM.yyyy");
        dateTimeFormat = new String("dd.MM.yyyy-HH:mm");
		this.matchCase = matchCase;
	}
    
    public void setStrict(boolean def) {
        strict = def;
    }
	
	public void setName(String name) {
		tableName = new String(name);
	}
	
	/** 
	 * Sets the date format used for parsing date values.
	 * Use date type definitions as defined by the java.text.SimpleDateFormat 
	 * class.
	 * <br>
	 * @param format	The date format to be used.
	 */  
	public void setDateFormat(String format) {
		dateFormat = new String(format);
	}

	/** 
	 * Sets the date-time format used for parsing datetime values.
	 * Use date type definitions as defined by the java.text.SimpleDateFormat 
	 * class.
     * <br>
     * @param format	The date-time format to be used.
	 */  
	public void setDateTimeFormat(String format) {
		dateTimeFormat = new String(format);
	}
	
	/**
	 * Sets the separator string (each character is a separator) that is used to separate columns.
	 */
	public void setColumnSeparator(String separator) {
		columnSeparator = new String(separator);
	}
	
	/**
	 * Returns the name of the table.
	 */
	public String getName() {
		return tableName;
	}
	
	/**
	 *	Adds one column to the end of the column list. The number of columns
	 *  added to the table defines the number of column values in the following
	 * 	lines of file values. 
	 * @param content	The first entry of a table column. 
	 */
	public void addColumn(String content) {
		columnDef.addElement(new String(content));
	}
	
	/**
	 *	Adds one or more columns to the end of the column list. The number of columns
	 *  added to the table defines the number of column values in the following
	 * 	lines of file values. 
	 * @param contents	A String array containing the first entries of one or more table columns. 
	 */
	public void addColumn(String[] contents) {
		for(int ii = 0; ii < contents.length; ii++)
			addColumn(contents[ii]);
	}

	/**
	 *	Returns the number of columns in the table definition. 
	 */
	public int getNoOfColumns() {
		return columnDef.size();
	}
	
	/**
	 *	Returns a list of column definition strings.
	 */
	public String[] getColumnDef() {
		// The array is new and sized to the column count, so changing it leaves the definition
		// untouched.
		String[] result = new String[columnDef.size()];
		return columnDef.toArray(result);
	}
	
	/**
	 * Returns the i-th column definition of the table (zero based).
	 */
	public String getColumnDef(int index) throws IllegalArgumentException {
		if (index < 0 || index >= columnDef.size()) 
			throw new IllegalArgumentException("Invalid column index for data table "+tableName);
		else {
			// Without matchCase the name comes back lowercased, for example "Depth" as "depth",
			// whatever case was added.
			if (matchCase)
				return columnDef.elementAt(index);
			else
				return columnDef.elementAt(index).toLowerCase();
		}
	}
	
	/**
	 * Returns the column index for column definition <i>def</i>.
	 * Returns -1 if the column is not found in the table.
	 */
	public int getColumnIndex(String def) {
		int result = -1;
		for (int cc = 0; cc < columnDef.size(); cc++)
			if (matchCase) {
				if (columnDef.elementAt(cc).equals(def)) return cc;
			} else {
				// Both sides are lowercased; with duplicate names the first match is returned.
				if (columnDef.elementAt(cc).toLowerCase().equals(def.toLowerCase())) return cc;
			}
		return result;
	}

	/**
	 * Reads the table's content from the file specified by the FileLineAccess (FR).
	 * This routine calls getLineContent, which returns an array of line entries.
	 * If a line has a wrong number of values, a DataTableException is thrown.
	 * <p>
	 * @param fr the FileLineAccess of the open file to read from.
	 * @exception DataTableException if any error regarding the table was found.
	 */
	public void readTable(FileLineAccess fr) throws DataTableException, IOException {
		// With no columns defined, the next line becomes the header and is split with the reader's
		// current delimiter, since the column separator is set only after this.
		if (getNoOfColumns() == 0)
			addColumn(fr.getLineContent());		

		// change delimiter to column separator string
		String oldDelim = fr.getDelimiter();
		// Rows are split with this table's separators; the reader's own delimiter is put back
		// below, after the end line.
		fr.setDelimiter(columnSeparator);

		int lineNo = 0;
		String[] line = fr.getLineContent();
		// Stops at end of input or at the end line; that line is consumed but not stored.
		while ((line != null) && !line[0].toLowerCase().startsWith((tableName+".end").toLowerCase())) {
			lineNo++;
			// lineNo counts data rows from 1, not file lines; with three columns, a row "1 2"
			// throws with that row's number.
			if (line.length != getNoOfColumns()) 
				throw new DataTableException("Insufficient number of values in table, line "+lineNo, lineNo);
			else
				tableLine.addElement(line);
			line = fr.getLineContent();
		}
		
		// change delimiter back
		fr.setDelimiter(oldDelim);
	}
		
	/**
	 * Returns the number of lines read for this table.
	 */
	public int getNoOfRows() {
		return tableLine.size();
	}
	
	/**
	 * Returns the row number of the first occurence having <i>value</i> in the column 
	 * with name <i>coldef</i>.
     * @return -1 if nothing was found.
	 */
	public int getFirstRow(String coldef, int value) throws Exception {
		// Linear scan returning the first row whose cell parses to value; a cell that is not an
		// integer throws NumberFormatException.
		int colindex = getColumnIndex(coldef);
        if (colindex < 0) {
            if (strict) throw new Exception("Unknown column: "+coldef);
            else return -1;
        }
		
		for (int line = 0; line < getNoOfRows(); line++)
			if (value == getInteger(colindex,line)) return line;
		return -1;
	}
	
    public boolean hasColumn(String col) {
    	return getColumnIndex(col) >= 0;
   }

	/**
	 * Returns the column value in line <i>line</i> of the column with name <b>col</b>.
	 */
	public String getString(String col, int line) {
        int idx = getColumnIndex(col);
        if (idx >= 0)
            return getString(idx, line);
        else 
            throw new IllegalArgumentException("Unknown column '"+col+"'");
    }
    
	/**
	 * Returns the column value in line <i>line</i> of the column <i>col</i> (0 based column index).
	 */
	public String getString(int col, int line) {
		// A row index outside 0..getNoOfRows()-1 throws ArrayIndexOutOfBoundsException from the
		// Vector.
		String[] lineVal = tableLine.elementAt(line);
		return lineVal[col];
	}
	
	/**
	 * Returns the i-th column value in line <i>line</i> of the column with name <b>col</b>.
	 */
	public double getDouble(String col, int line) {
        int idx = getColumnIndex(col);
        if (idx >= 0)
            return getDouble(idx, line);
        else 
            throw new IllegalArgumentException("Unknown column '"+col+"'");
    }

	/**
	 * Returns the i-th column value in line <i>line</i> (0 based column index).
	 */
	public double getDouble(int col, int line) {
		String s = getString(col, line);
      // "-" and "nan" in any case read as NaN; anything else goes to Double.parseDouble.
      if (s.equals("-") || s.toLowerCase().equals("nan"))
          return Double.NaN;
      else
			return Double.parseDouble(s);
	}
	
	/**
	 * Returns the value in the column named <i>col</i> in line <i>line</i>.
	 */
	public int getInteger(String col, int line) {
		return getInteger(getColumnIndex(col), line);
	}
	
	/**
	 * Returns the value in column <i>col</i> (0 based column index) in line <i>line</i>.
	 */
	public int getInteger(int col, int line) {
		String s = getString(col, line);
		return Integer.parseInt(s);
	}
    
	/**
	 * Returns the value in the column named <i>col</i> in line <i>line</i>.
	 */
	public long getLong(String col, int line) {
		return getLong(getColumnIndex(col), line);
	}
	
	/**
	 * Returns the value in column <i>col</i> (0 based column index) in line <i>line</i>.
	 */
	public long getLong(int col, int line) {
		String s = getString(col, line);
		return Long.parseLong(s);
	}

	/**
	 * Returns the i-th column value in line <i>line</i> of the column with name <b>col</b>.
	 * Time zone is useful only on times.
	 */
	public Date getDate(String col, int line, TimeZone tz) throws ParseException {
		return getDate(getColumnIndex(col), line, tz);
	}

	/**
	 * Returns the i-th column value in line <i>line</i> (0 based column index).
	 * Time zone is useful only on times.
	 */
	public Date getDate(int col, int line, TimeZone tz) throws ParseException {
		// A new formatter per call, since SimpleDateFormat instances are not thread-safe. Fields
		// absent from the pattern, such as the time of day, are taken as zero in tz.
		SimpleDateFormat form = new SimpleDateFormat(dateFormat);
		form.setTimeZone(tz);
		return form.parse(getString(col, line));
	}

	/**
	 * Returns the i-th column value in line <i>line</i> of the column with name <b>col</b>.
     * Using the date-time format and GMT+1 time zone (no daylight saving)
	 */
	public Date getDateTime(String col, int line) throws ParseException {
		return getDateTime(getColumnIndex(col), line);
	}

	/**
	 * Returns the i-th column value in line <i>line</i> (0 based column index).
     * Using the date-time format and GMT+1 time zone (no daylight saving)
	 */
	public Date getDateTime(int col, int line) throws ParseException {
		SimpleDateFormat form = new SimpleDateFormat(dateTimeFormat);
		// A fixed offset one hour ahead of GMT, without daylight saving; no TimeZone argument
		// applies here.
		form.setTimeZone(TimeZone.getTimeZone("GMT+1"));
		return form.parse(getString(col, line));
	}

	/**
	 * Returns the Julian day for the i-th column value in line <i>line</i> of the 
	 * column with name <b>col</b>.
	 */
	public int getJulianDay(String col, int line, TimeZone tz) throws ParseException {
		return getJulianDay(getColumnIndex(col), line, tz);		
	}

	/**
	 * Returns the Julian day for 	the i-th column value in line <i>line</i> (0 based column index).
	 */
	public int getJulianDay(int col, int line, TimeZone tz) throws ParseException {
		return JulianDay.toJulDay(getDate(col, line, tz));
	}
 }
