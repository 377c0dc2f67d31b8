/*
 * Keeps an ordered list of time series and a selection of their indices, and writes all or only
 * the selected series as one tab-separated table with one row per calendar day. addTimeSeries
 * fills the list and the select methods maintain the index list. save merges the chosen series
 * over the span from the earliest start date to the latest end date.
 */
package at.grid.data;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Contains and manages a list of time series.
 */
public class DataContainer {
  /**
   * Save modes passed from saveAll and saveSelected to save, which switches on them.
   */
  final private int SAVE_ALL = 1;

  final private int SAVE_SELECTED = 2;

  /** Vector of time series */
  private Vector<TimeSeries> tsList;

  /** Selection */
  private Vector<Integer> selection;

  public DataContainer() {
    tsList = new Vector<TimeSeries>(10, 10);
    selection = new Vector<Integer>(10, 10);
  }

  public int getSize() {
    return tsList.size();
  }

  public int getNoOfSelected() {
    return selection.size();
  }

  public void reset() {
    selection.removeAllElements();
    tsList.removeAllElements();
  }

  public String[] getDataList() {
    String[] result = new String[tsList.size()];
    for (int ii = 0; ii < tsList.size(); ii++) {
      result[ii] = getTimeSeries(ii).getTitle();
    }
    return result;
  }

  public void addTimeSeries(TimeSeries ts) {
    // Stores a new TimeSeries built from ts rather than the caller's object.
    tsList.addElement(new TimeSeries(ts));
  }

  public TimeSeries getTimeSeries(int index) {
    return tsList.elementAt(index);
  }

  /**
   * Indices are positions in tsList, and reset clears the selection together with the list so no
   * index outlives its series.
   */
  public void select(int index) {
    // An index that is already selected is ignored, so the selection holds no duplicates; an index
    // outside the list throws.
    if (index >= 0 && index < tsList.size()) {
      for (int ii = 0; ii < selection.size(); ii++)
        if (selection.elementAt(ii).intValue() == index)
          return;
      selection.addElement(index);
    } else {
      throw new IndexOutOfBoundsException(
          "Selection index in DataContainer out of bounds: " + index);
    }
  }

  public void selectAll() {
    selection.removeAllElements();
    for (int ii = 0; ii < tsList.size(); ii++) {
      selection.addElement(ii);
    }
  }

  public void unselect(int index) {
    for (int ii = 0; ii < selection.size(); ii++)
      if (selection.elementAt(ii).intValue() == index) {
        selection.removeElementAt(ii);
        // Steps back after a removal so that the element shifted into position ii is checked too.
        // Indices that were never selected are ignored.
        ii--;
      }
  }

  public void unselectAll() {
    selection.removeAllElements();
  }

  public void resetSelection() {
    selection.removeAllElements();
  }

  public int[] getSelectionIndex() {
    int[] result = new int[selection.size()];
    for (int ii = 0; ii < selection.size(); ii++) {
      result[ii] = selection.elementAt(ii).intValue();
    }
    return result;
  }

  /**
   * Series come back in the order they were selected, not in list order.
   */
  public TimeSeries[] getSelectedTimeSeries() {
    TimeSeries[] result = new TimeSeries[selection.size()];
    int[] indexList = getSelectionIndex();
    for (int ii = 0; ii < indexList.length; ii++) {
      result[ii] = getTimeSeries(indexList[ii]);
    }
    return result;
  }

  public void saveAll(FileWriter fw) throws IOException {
    save(fw, SAVE_ALL);
  }

  public void saveSelected(FileWriter fw) throws IOException {
    save(fw, SAVE_SELECTED);
  }

  private Date getStartDate(int[] indexList) {
    Date dt = null;
    // Works on a new Date so the setTime calls below change only this local value. Returns null
    // for an empty index list.
    if (indexList.length > 0)
      dt = new Date(tsList.elementAt(indexList[0]).getStartDate().getTime());
    for (int ii = 1; ii < indexList.length; ii++) {
      TimeSeries ts = tsList.elementAt(indexList[ii]);
      if (ts.getStartDate().before(dt))
        dt.setTime(ts.getStartDate().getTime());
    }
    return dt;
  }

  private Date getEndDate(int[] indexList) {
    Date dt = null;
    if (indexList.length > 0)
      dt = tsList.elementAt(indexList[0]).getEndDate();
    for (int ii = 1; ii < indexList.length; ii++) {
      TimeSeries ts = tsList.elementAt(indexList[ii]);
      if (ts.getEndDate().after(dt))
        dt.setTime(ts.getEndDate().getTime());
    }
    return dt;
  }

  private void save(FileWriter fw, int saveDef) throws IOException {
    DecimalFormat numFrm = new DecimalFormat("0.0#");
    GregorianCalendar cal = new GregorianCalendar();
    DateFormat dtFrm = DateFormat.getDateInstance();
    int[] indexList = null;
    // The default branch ends the whole JVM with exit status 1.
    switch (saveDef) {
    case (SAVE_ALL) :
      indexList = new int[tsList.size()];
      for (int ii = 0; ii < indexList.length; ii++)
        indexList[ii] = ii;
      break;
    case (SAVE_SELECTED) :
      indexList = getSelectionIndex();
      break;
    default :
      System.out
          .println("FATAL ERROR in class DataContainer: unknown save definition");
      System.exit(1);
    }

    Date start = getStartDate(indexList);
    Date end = getEndDate(indexList);

    fw.write("Date");
    for (int ii = 0; ii < indexList.length; ii++) {
      fw.write("\t" + tsList.elementAt(indexList[ii]).getTitle());
    }
    fw.write("\n");

    // !after keeps the end day itself in the output. Without series there are no dates, and the
    // header stays alone.
    if (start != null)
    for (cal.setTime(start); !cal.getTime().after(end); cal.add(GregorianCalendar.DATE, 1)) {
      // Dates use the default locale's date format, so the date column depends on the machine that
      // writes the file.
      fw.write(dtFrm.format(cal.getTime()));
      for (int ii = 0; ii < indexList.length; ii++) {
        if (tsList.elementAt(indexList[ii]) == null)
          fw.write("\t-");
        else {
          double val = tsList.elementAt(indexList[ii]).getValue(cal.getTime(),
              Double.NaN);
          // Missing days come back as the NaN default and are written as "-". Other values use the
          // pattern "0.0#", so 3 prints as 3.0 and 1.234 as 1.23.
          if (Double.isNaN(val))
            fw.write("\t-");
          else
            fw.write("\t" + numFrm.format(val));
        }
      }
      fw.write("\n");
    }
  }

}
