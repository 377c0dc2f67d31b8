/*
 * Describes a measuring station by name, short name and 3D location, and holds its parameter time
 * series, which can be looked up by numeric ID, by title or by position. Data comes from a parsed
 * key-value file. readFile must run first, because loadStationDef and loadFileData throw
 * DataConnectionException while no parser exists. loadFileData turns each configured value column
 * of a table into a daily series. writeFile writes the station back in the same key and table
 * layout, one row per day from the earliest start date to the latest end date over all series.
 */
package at.grid.data;

import at.grid.file.DataTable;
import at.grid.file.DataTableException;
import at.grid.file.FileParser;
import at.grid.file.FileParsingException;
import at.grid.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Generic class to define a station and the related parameter data. Either
 * database or file access can be used
 */
public class DataStation {
  /**
   * Connection modes kept in connectionType; readFile switches it from NONE to FILE.
   */
  final protected int NONE = 0;

  final protected int DBMS = 1;

  final protected int FILE = 2;

  /** station state */
  Coordinates3D coord;

  String name;

  String shortName;

  String primaryKeyField;

  String primaryKeyValue;

  /** station data */
  Vector<TimeSeries> data;

  int outputUnits;

  /** file access */
  FileParser fp;

  /** Database connection management */
  Connection dbConn;

  int connectionType;

  /**
   * Shared by loadDataFile and writeFile as a day counter. Each sets its time before stepping
   * through the days, so the two must not run at the same time on one station.
   */
  GregorianCalendar cal;

  public DataStation() {
    data = new Vector<TimeSeries>(5, 1);
    name = new String();
    shortName = new String();
    coord = new Coordinates3D();
    connectionType = NONE;
    primaryKeyField = null;
    primaryKeyValue = null;
    fp = null;
    dbConn = null;
    cal = new GregorianCalendar();
  }

  public String getName() {
    return name;
  }

  public void setName(String newName) {
    name = new String(newName);
  }

  public String getShortName() {
    return shortName;
  }

  public void setShortName(String newShortName) {
    shortName = new String(newShortName);
  }

  public Coordinates3D getCoordinates3D() {
    return coord;
  }

  public void setCoordinates3D(Coordinates3D co) {
    // Copies the values into the existing coordinate object, so later changes to co do not reach
    // the station. The object returned by getCoordinates3D, however, stays live.
    coord.setLocation(co);
  }

  public boolean hasParameter(int paramDef) {
    boolean result = false;
    for (int ii = 0; ii < data.size() && !result; ii++) {
      if (data.elementAt(ii).getID() == paramDef)
        result = true;
    }
    return result;
  }

  /**
   * Returns the index of the first series whose ID matches, or -1 if none does; hasParameter
   * applies the same first-match test.
   */
  public int getDataIndex(int paramDef) {
    int index = -1;
    for (int ii = 0; ii < data.size() && index < 0; ii++) {
      if (data.elementAt(ii).getID() == paramDef)
        index = ii;
    }
    return index;
  }

  public TimeSeries getData(int paramDef) {
    int index = getDataIndex(paramDef);
    if (index < 0)
      throw new IllegalArgumentException("Parameter definition not found");

    return data.elementAt(index);
  }

  public TimeSeries getData(String name) {
    int index = -1;
    for (int ii = 0; ii < data.size() && index < 0; ii++) {
      if (data.elementAt(ii).getTitle().equals(name)) {
        index = ii;
      }
    }
    if (index < 0)
      throw new IllegalArgumentException("Parameter name not found");

    return data.elementAt(index);
  }

  public TimeSeries getDataAt(int index) {
    // Only negative indices are checked here. An index at or past the size makes Vector.elementAt
    // throw ArrayIndexOutOfBoundsException instead.
    if (index < 0)
      throw new IndexOutOfBoundsException("Data index out of bounds: " + index);
    else
      return data.elementAt(index);
  }

  public int getParamDef(int index) {
    if (index >= 0 && index < data.size())
      return data.elementAt(index).getID();
    else
      throw new IndexOutOfBoundsException("Index out of bounds");
  }

  public String[] getDataList() {
    String[] result = new String[data.size()];
    for (int ii = 0; ii < data.size(); ii++) {
      result[ii] = data.elementAt(ii).getTitle();
    }
    return result;
  }

  /**
   * Titles "T" and "P" give "T, P"; a station without series gives "no data".
   */
  public String getDataListAsString() {
    String[] data = getDataList();
    StringBuffer s = new StringBuffer();
    for (int kk = 0; kk < data.length; kk++) {
      if (kk > 0)
        s.append(", ");
      s.append(data[kk]);
    }
    if (data.length == 0)
      s.append("no data");

    return s.toString();
  }

  public java.util.Date getMinDate() {
    java.util.Date dt;

    if (data.size() == 0)
      dt = null;
    else
      dt = new java.util.Date(getDataAt(0).getStartDate().getTime());
    for (int ii = 1; ii < data.size(); ii++) {
      if (dt.after(getDataAt(ii).getStartDate()))
        dt.setTime(getDataAt(ii).getStartDate().getTime());
    }
    return dt;
  }

  public java.util.Date getMaxDate() {
    java.util.Date dt;

    if (data.size() == 0)
      dt = null;
    else
      dt = getDataAt(0).getEndDate();
    for (int ii = 1; ii < data.size(); ii++) {
      if (dt.before(getDataAt(ii).getEndDate()))
        dt.setTime(getDataAt(ii).getEndDate().getTime());
    }
    return dt;
  }

  public double[] getDataset(java.util.Date dt) {
    double[] result = new double[data.size()];
    for (int ii = 0; ii < data.size(); ii++) {
      // Holds one value per series in list order, with NaN where getValue returns its default, so
      // positions line up with getDataList.
      result[ii] = getDataAt(ii).getValue(dt, Double.NaN);
    }
    return result;
  }

  public double getDataValue(int paramDef, java.util.Date dt) {
    return getData(paramDef).getValue(dt);
  }

  public double getDataValue(int paramDef, java.util.Date dt,
      double alt) {
    double result;
    
    // Any exception, including one for an unknown parameter ID, yields alt instead.
    try {
      result = getDataValue(paramDef, dt);
    }
    catch (Exception except) {
      result = alt;
    }
    
    return result;
  }
  
  public void readFile(File f) throws FileNotFoundException,
      IOException {
    fp = new FileParser(f);
    fp.read();
    // File access is marked only after parsing succeeds. A failing read leaves connectionType
    // unchanged, although fp already points to the new parser.
    connectionType = FILE;
  }

  public void loadStationDef(FileStationDefinition fd)
      throws FileParsingException, DataConnectionException {
    if (fp == null)
      throw new DataConnectionException("No file loaded");

    // Replaces the name, short name and coordinates one after another, so a parse error partway
    // through leaves the earlier fields already changed.
    name = fp.getStringValue(fd.keyName);
    shortName = fp.getStringValue(fd.keyShortName);
    coord.setLocation(fp.getDoubleValue(fd.keyX), fp.getDoubleValue(fd.keyY),
        fp.getDoubleValue(fd.keyZ));
  }

  public void loadFileData(FileDataDefinition def)
      throws DataConnectionException, ParseException, DataTableException {

    for (int ii = 0; ii < def.getNoOfData(); ii++) {
      // Each value column becomes its own series, all read from the same table and date column and
      // limited to the same date range.
      loadDataFile(def.keyTable, def.getValueDef(ii), def.getValueType(ii),
          def.keyDate, def.fromDate, def.toDate);
    }
  }

  /**
   * Returns without adding anything when the value column is absent. Rows must be consecutive
   * days. Rows before fromDate are skipped, and loading stops after the first row at or past
   * toDate; a null date sets no limit. With rows for days 1, 2 and 3, and fromDate = toDate =
   * day 2, exactly one value is stored.
   */
  private void loadDataFile(String tableName, String keyword, int paramDef,
      String keyDate, java.util.Date fromDate, java.util.Date toDate)
      throws DataConnectionException, ParseException, DataTableException {
    if (fp == null)
      throw new DataConnectionException("No file loaded");

    DataTable table = fp.getTable(tableName);
    java.util.Date dt;
    int colDate = table.getColumnIndex(keyDate);
    int colVal = table.getColumnIndex(keyword);
    TimeZone tz = TimeZone.getDefault();

    if (colVal < 0)
      return;
    else {
      // The series starts at its first stored value: the later of fromDate and the first row.
      java.util.Date start = fromDate;

      // start one day before the date of the first table row
      if (table.getNoOfRows() > 0) {
        cal.setTime(table.getDate(colDate, 0, tz));
        if (fromDate == null || cal.getTime().after(fromDate))
          start = cal.getTime();
        cal.add(GregorianCalendar.DATE, -1);
      }
      // The series is named after the value column and tagged with paramDef, so later lookups by
      // title or by ID find it.
      TimeSeries ts = new TimeSeries(keyword, start,
          1, TimeSeries.DAY, 0, paramDef, 20, 20);

      // load data
      for (int ii = 0; ii < table.getNoOfRows(); ii++) {
        dt = table.getDate(colDate, ii, tz);
        // cal began one day before the first row, so the first step lands on row 0's date, and
        // every later row must fall exactly one day after the one before it. Rows dated days 1, 2
        // and 4 fail at index 2, where day 3 was expected.
        cal.add(GregorianCalendar.DATE, 1);

        // equals compares full timestamps, so every row date must carry the same time of day as
        // the first row.
        if (cal.getTime().equals(dt)) {
          double value = table.getDouble(colVal, ii);

          // Rows before fromDate are still checked for the one-day step but are not stored.
          if (fromDate == null || dt.getTime() >= fromDate.getTime())
            ts.addValue(value);
          if (toDate != null && dt.getTime() >= toDate.getTime())
            break;
        } else {
          throw new DataTableException(
              "Time step different from one day in file table", ii);
        }
      }
      // The series is added even when no row was stored, so a table without rows still yields an
      // empty series.
      addData(ts);
    }
  }

  public void addData(TimeSeries ts) {
    data.addElement(ts);
  }

  public void removeData(int paramDef) {
    int index = getDataIndex(paramDef);
    // Removes only the first matching series; an unknown ID changes nothing.
    if (index >= 0)
      data.remove(index);
  }

  public void removeDataAt(int index) throws IndexOutOfBoundsException {
    if (index >= 0 && index < data.size()) {
      data.remove(index);
    } else {
      throw new IndexOutOfBoundsException("Data index out of bounds: " + index
          + ">=" + data.size());
    }
  }

  public void writeFile(File f, FileStationDefinition statDef,
      FileDataDefinition dataDef) throws IOException {
    DecimalFormat numForm = new DecimalFormat("0.0#");
    FileWriter fw = new FileWriter(f);

    fw.write("# --------------------\n");
    fw.write("#  SnowReg input file\n");
    fw.write("# --------------------\n\n");
    fw.write(statDef.keyName + ": \"" + getName() + "\"\n");
    fw.write(statDef.keyShortName + ": " + getShortName() + "\n");
    fw.write(statDef.keyX + ": " + getCoordinates3D().x + "\n");
    fw.write(statDef.keyY + ": " + getCoordinates3D().y + "\n");
    fw.write(statDef.keyZ + ": " + getCoordinates3D().z + "\n");
    fw.write("Table.Name : " + dataDef.keyTable + "\n\n");
    String[] dataList = getDataList();

    fw.write("Table.Start: " + dataDef.keyTable + "\n");
    fw.write(dataDef.keyDate);
    // Column titles follow the order of getDataList, which matches the value order that getDataset
    // gives for each row.
    for (int ii = 0; ii < dataList.length; ii++) {
      fw.write("\t" + dataList[ii]);
    }
    fw.write("\n");

    double[] line;
    java.util.Date dt;
    java.util.Date endDate = getMaxDate();

    // A station without series has no dates, so its table stays empty.
    if (endDate != null)
    for (cal.setTime(getMinDate()); !cal.getTime().after(endDate); cal.add(
        GregorianCalendar.DATE, 1)) {
      dt = cal.getTime();
      // Dates are written as day.month.year with two-digit day and month, in the default time
      // zone.
      fw.write(Util.formatDate(dt, "dd.MM.yyyy", TimeZone.getDefault()));
      line = getDataset(dt);
      for (int ii = 0; ii < line.length; ii++) {
        // A missing value is written as "-"; other values use the pattern "0.0#", so 2 becomes
        // 2.0.
        if (Double.isNaN(line[ii]))
          fw.write("\t-");
        else
          fw.write("\t" + numForm.format(line[ii]));
      }
      fw.write("\n");
    }

    fw.write("Table.End: " + dataDef.keyTable + "\n\n");
    fw.write("# ---------------------------\n");
    fw.write("#  End of file\n");
    fw.write("# ---------------------------\n");
    fw.close();
  }

}
