package at.grid.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Class FileParser implements methods to read settings and table data from 
 * an ASCII/TXT file.
 * <p>
 * With the constructor FileParser(File f, String delimiter),
 * a FileParser is created for file f, and with delimiter string (a string
 * composed of delimiter chars).
 * <p>
 * Reading from the file is performed by calling read(). Afterwards the values
 * of keywords and data tables can be retrieved (e.g. using getDoubleValue(...)
 * or getTable(...)).
 * <p>
 * Each line starts with a keyword. If the value after the keyword starts with
 * "table(", the line is the header of a data table named by the keyword, with the
 * column names given inside the parentheses; the following lines give the table
 * contents, until a line starting with "&lt;name&gt;.end".
 * Otherwise the line is read as keyword and value.
 * <br>The keyword "datetimeformat" sets the date-time format of the following tables,
 * the keyword "file.include" reads the named file (relative to the folder of this file).
 *
 */
public class FileParser {
	/**
	 * Tables in file order; lookup by name returns the first of equal names.
	 */
	private Vector<DataTable> tableList;
	private int  tablePointer;
	private DataTable currentTable;		
	private Vector<String> keywordList;
	private Vector<String> valueList;
	private FileLineAccess fr;
	private String delimiter;
	private String fn, path;
	private String dateFormat;
    private String dateTimeFormat;
	private boolean matchCase;

	/**
	 * Constructs a parser for the corresponding File object f.
	 * The default column separators " :=\t" are used (blanks, tabs,":","=").
	 * @param f the file POINTER to read parameter and table values from.
	 */
	public FileParser(File f) throws FileNotFoundException {
		// Space, colon, equals and tab each split, so "key = value", "key: value" and "key value"
		// all give two entries.
		this(f, " :=\t");
	}

	/**
	 * Constructs a parser for the corresponding File object f.
	 * A FileLineAccess object will be created and be used for reading the file's content.
	 * @param f the file POINTER to read parameter and table values from.
	 * @param delimiter the String consisting of column delimiter characters.
	 */
	public FileParser(File f, String delimiter) throws FileNotFoundException {
		this.delimiter = new String(delimiter);
		// The file is opened here and closed by read(), so a second read() throws.
		BufferedReader reader  = new BufferedReader(new FileReader(f));
		fr = new FileLineAccess(reader, delimiter);
		fn = f.getAbsolutePath();
		// Folder used to resolve "file.include" names.
		path = f.getParent();
		tableList = new Vector<DataTable>(1,1);
		tablePointer = -1;
		currentTable = null;
		keywordList = new Vector<String>(20,10);
		valueList = new Vector<String>(20,10);
		dateFormat = new String("dd.MM.yyyy");
		// Tables built by read() do not take this value; they get the latest "datetimeformat"
		// keyword or keep their own default.
		dateTimeFormat = new String("dd.MM.yyyy HH:mm");
		matchCase = false;
	}	
	
	/**
	 * Returns the number of significant keyword lines in the keyword list.
	 */
	public int getNoOfKeywords() {
		return keywordList.size();
	}

	/**
	 * Returns the number of tables added to this FileParser.
	 */
	public int getNoOfTables() {
		return tableList.size();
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

	/**************  KEY WORD METHODS ********************/
	/**
	 * Returns the <i>index</i>-th keyword in the keyword list of this parser.
	 */
	public String getKeyword(int index) {
		if ((index < 0) || (index >= keywordList.size()))
			throw new IllegalArgumentException("Invalid keyword index");
		else
			return keywordList.elementAt(index);
	}
	
	/**
	 * Returns true if the keywordList contains the <i>keyword</i> as keyword.
	 */
	public boolean hasKeyword(String keyword) {
		// Compares the argument as given; stored keywords are lowercased unless matchCase, so pass
		// lowercase names.
		return keywordList.indexOf(keyword) >= 0;
	}

	/**
	 * Returns the <i>index</i>-th keyword value in the keyword list of this parser.
	 */
	public String getStringValue(int index) {
		if ((index < 0) || (index >= valueList.size()))
			throw new IllegalArgumentException("Invalid keyword value index");
		else
			return valueList.elementAt(index);
	}
	
	/**
	 * Returns the value of the keyword <i>keyword</i> in the keyword list of this parser.
	 * @throws FileParsingException when the keyword is not present.
	 */
	public String getStringValue(String keyword) throws FileParsingException {
		String key;
		// matchCase is false throughout this class, so keywords are looked up lowercased.
		if (matchCase)
			key = keyword;
		else
			key = keyword.toLowerCase();
		// With a repeated keyword the first value read wins.
		int index = keywordList.indexOf(key);
		if (index < 0) throw new FileParsingException("Keyword not found: "+keyword);
		else
			return getStringValue(index);
	}

	/**
	 * Returns the <i>index</i>-th keyword value in the keyword list of this parser, as double.
	 */
	public double getDoubleValue(int index) {
		return Double.parseDouble(getStringValue(index));
	}

	/**
	 * Returns the value of the keyword <i>keyword</i> in the keyword list of this parser,
	 * as double. An exception is thrown on any error.
	 */
	public double getDoubleValue(String keyword) throws FileParsingException {
		String s = getStringValue(keyword);
      // "-" and "nan" in any case read as NaN.
      if (s.equals("-") || s.toLowerCase().equals("nan"))
          return Double.NaN;
      else
			return Double.parseDouble(s);
	}
	
	/**
	 * Returns the value of the keyword <i>keyword</i> in the keyword list of this parser,
	 * as double. If the keyword is not present, the default value is returned.
	 */
	public double getDoubleValue(String keyword, double defaultvalue) throws FileParsingException {
		try {
			String s = getStringValue(keyword);
         if (s.equals("-") || s.toLowerCase().equals("nan"))
             return Double.NaN;
         else
				return Double.parseDouble(s);
		} catch (FileParsingException except) {
			return defaultvalue;
		}	
	}
	
	/**
	 * Returns the <i>index</i>-th keyword value in the keyword list of this parser, as integer.
	 */
	public int getIntegerValue(int index) {
		return Integer.parseInt(getStringValue(index));
	}
	
	/**
	 * Returns the value of the keyword <i>keyword</i> in the keyword list of this parser,
	 * as integer. An exception is thrown when keyword was not defined/read.
	 */
	public int getIntegerValue(String keyword) throws FileParsingException {
		String s = getStringValue(keyword);
		int result;
		try {
			result = Integer.parseInt(s);
		} catch (Exception except) {
			throw new FileParsingException("Cannot parse '"+s+"' as Integer");
		}
		return result;
	}

	/**
	 * Returns the i-th keyword value in the keyword list of this parser, as Date.
	 * @throws	ParseException when the date format does not match the value values.
	 */
	public Date getDateValue(int index) throws ParseException {
		// No zone is set, so the JVM default time zone applies.
		SimpleDateFormat form = new SimpleDateFormat(dateFormat);
		return form.parse(getStringValue(index));
	}
	
	/**
	 * Returns the value of the keyword <i>keyword</i> in the keyword list of this parser,
	 * as Date. An exception is thrown when keyword was not defined/read.
	 * @throws	ParseException when the date format does not match the value's value.
	 * @throws	FileParsingException when no value or other parsing error occured.
	 */
	public Date getDateValue(String keyword, TimeZone tz) throws ParseException, FileParsingException {
		SimpleDateFormat form = new SimpleDateFormat(dateFormat);
		form.setTimeZone(tz);
		return form.parse(getStringValue(keyword));
	}

	/**
	 * Returns the i-th keyword value in the keyword list of this parser, as Date.
	 * @throws	ParseException when the date or time format does not match the value values.
	 */
	public Date getDateTimeValue(int index) throws ParseException {
		SimpleDateFormat form = new SimpleDateFormat(dateTimeFormat);
		return form.parse(getStringValue(index));
	}
	
	/**
	 * Returns the value of the keyword <i>keyword</i> in the keyword list of this parser,
	 * as Date. An exception is thrown when keyword was not defined/read.
	 * @throws	ParseException when the date format does not match the value's value.
	 * @throws	FileParsingException when no value or other parsing error occured.
	 */
	public Date getDateTimeValue(String keyword) throws ParseException, FileParsingException {
		SimpleDateFormat form = new SimpleDateFormat(dateTimeFormat);
		return form.parse(getStringValue(keyword));
	}

	/**************  TABLE METHODS ********************/
	/**
	 * Checks whether the table defined with name is already contained in the table list.
	 * @param name the name of the table (as in the file).
	 * @return true if the table exists and has been read in, false if not found.
	 */
	public boolean hasTable(String name) {
		return getTableIndex(name) >= 0;
	}
	
	/**
	 * Returns the index of the table defined with name.
	 * @param name the name of the table as defined for parsing from the file.
	 * @return the table index in the vector, -1 when not found.
	 */
	public int getTableIndex(String name) {
		for (int ii = 0; ii < tableList.size(); ii++)
			if (tableList.elementAt(ii).getName().equals(name)) return ii;
		return -1;
	}
	
	/**
	 * Returns the data table with index <i>index</i> in the table list of this parser.
	 */
	public DataTable getTable(int index) {
		if ((index < 0) || (index >= tableList.size()))
			throw new IllegalArgumentException("Invalid table index");
		else
			return tableList.elementAt(index);
	}
	
	/**
	 * Returns the data table with keyword <i>name</i> in the list of this parser.
	 */
	public DataTable getTable(String name) {
		int index = getTableIndex(name);
		if ((index >= 0) && (index < tableList.size()))
			return tableList.elementAt(index);
		else
			throw new IllegalArgumentException("Table not found with name: "+name);
	}

	/**
	 * Reads the file opened in fr, including files named by "file.include".
	 * Each line is split by FileLineAccess.getLineContent() and read either as
	 * table header (followed by the table contents) or as keyword and value.
	 * The file is closed afterwards.
	 * @throws IOException in case of any error regarding the file itself, a data table, or a keyword.
	 */
	public void read() throws IOException {
		// The latest "datetimeformat" value; it applies to every table defined after it, also
		// inside an included file.
		String datetimeformat = null;
        FileLineAccess fi = null;
		// includes that are open around fi, the innermost on top
		Stack<FileLineAccess> includes = new Stack<FileLineAccess>();
		FileLineAccess fc = fr;
		try {
				String[] line = fc.getLineContent();
				while (line != null)	{
					// Every line needs a keyword and at least one value; a line of delimiters only
					// gives zero entries.
					if (line.length == 0)
                    throw new IOException("Missing content in line "+fc.getLineNumber()+" of file "+fn);
					if (line.length == 1) throw new IOException("Missing value after keyword in line "+fc.getLineNumber()+" of file "+fn);

					// "datetimeformat" and "file.include" are directives and never enter the
					// keyword list.
					if (line[0].toLowerCase().equals("datetimeformat")) {
						datetimeformat = line[1];
					}
                    // read in files included through this file.include construct
                    else if (line[0].toLowerCase().equals("file.include")) {
                        // Resolved against the main file's folder; a missing file raises
                        // FileNotFoundException, rethrown below as IOException.
                        BufferedReader ri = new BufferedReader(new FileReader(new File(path, line[1])));
                        if (fi != null) includes.push(fi);
                        fi = new FileLineAccess(ri, delimiter);
                        // fc is the source in use, so table bodies and line numbers in messages
                        // come from the included file.
                        fc = fi;
                    }
					else if (line[1].startsWith("table(")) 	{
						// read datetable or spatial table with the name defined by line entry[0]
						currentTable = new DataTable(line[0], matchCase);
						// set default date format of data table to latest datetimeformat
						if (datetimeformat != null)
							currentTable.setDateTimeFormat(datetimeformat);
						// For "depth table(x,y,z)" the tokens are "table", "x", "y", "z"; the
						// first is skipped. The column list cannot contain parser delimiters,
						// since line[1] is a single entry. "table()" adds no columns, so readTable
						// takes the header from the next line.
						StringTokenizer tok = new StringTokenizer(line[1], "(,)");
						tok.nextToken();
						while (tok.hasMoreTokens()) {
							currentTable.addColumn(tok.nextToken());
						}	
						try {
							// Consumes lines through the table's end line from the current source.
							currentTable.readTable(fc);			
						}
						catch (DataTableException except) {
							// DataTableException is a ParseException, not an IOException, so it is
							// converted here for read() to report.
							throw new IOException("Error while reading data table "+line[0] + ": " + except.getMessage());
						}
						// Added only once fully read; a table that fails is never listed.
						tableList.addElement(currentTable);
					}	
					else { // read keyword values
						String keyword = new String(line[0]);
						// check for additional values in line
						if (line.length > 2) throw new IOException("More than one value after keyword "+keyword+ " in line "+fc.getLineNumber());   

						// add to keyword and value vectors
						if (matchCase) keywordList.addElement(keyword);
						else keywordList.addElement(keyword.toLowerCase());
						valueList.addElement(new String(line[1]));
					}

					// The next line comes from the include while one is open; at its end it is
					// closed and reading resumes in the file that included it.
					if (fi == null)	
						line = fr.getLineContent();
					else {
						line = fi.getLineContent();
						while (line == null && fi != null) {
							fi.close();
							fi = includes.isEmpty() ? null : includes.pop();
							fc = fi == null ? fr : fi;
							line = fc.getLineContent();
                        }
					}
				}			
		    fr.close();
        }
		catch (IOException except) {
			fr.close();
			if (fi != null) fi.close();
			for (FileLineAccess f : includes) f.close();
			// Every IOException raised while reading leaves as a plain IOException prefixed with
			// the main file name.
			throw new IOException("Error in file '" + fn + "' ... " + except.getMessage());
		}
    }
  
	/**
	 * Reads the next line of the reader object and ignores comments.
	 * @param fr
	 *            the BufferedReader to read from.
	 * @return the next line of the reader object.
	 * @throws IOException
	 *             on any problem while reading.
	 */
	private String getNextLineOfFile(BufferedReader fr) throws IOException {
		String line;
		boolean commentBlock = false;
		do {
			line = fr.readLine();
			if (line.trim().startsWith("/*"))
				commentBlock = true;
			if (line.trim().endsWith("*/"))
				commentBlock = false;
		} while (line != null && (line.trim().equals("")
				|| line.startsWith("#") || line.startsWith("//") || commentBlock));
		return line;
	}
}
