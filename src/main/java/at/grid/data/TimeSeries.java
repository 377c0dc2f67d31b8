package at.grid.data;


import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 *  This class implements to store time series data with constant stepping.
 *
 *  It realizes an implicite data storage, where with each access the appropriate
 *  index has to be calculated. <br>
 *  NOTE: The class assumes that all all data are of the same type and do not
 *  need further ranging or the like.
 *
 *  The data storage is implemented by the {@link Vector} class witch will grow
 *  with each call of {@link TimeSeries#addValue}.
 *  As a result of th applied scheme, there is
 *  <i>no checking!</i> of taken values for validity with respect to a given date.
 *  The time base for the time series is calculated with the start date (could be
 *  <code>null</code>) and the time step (length of measured period), set
 *  via {@link #setStartDate(Date)} and {@link #setTimeStep(int, int)}
 *  or a call of {@link #init(Date, int, double)} respectively
 *  {@link #init(int, double)}.
 *
 *  To calculate an index for data access for a given date, the internal method
 *  {@link #internalGetIndex(Date)} first estimates the index and then walks
 *  the time base until the date is reached, but throws if no exact match with
 *  the given time base and date can be determined. <p>
 *  NOTE: The whole data access will be slow if the number of index calculations
 *  is huge.
 */
public class TimeSeries implements Cloneable, Serializable {
   /** Time step unit for minutes */
   public static final int MINUTE = Calendar.MINUTE;
   /** Time step unit for hours */
   public static final int HOUR   = Calendar.HOUR;
   /** Time step unit for days */
   public static final int DAY    = Calendar.DATE;
   /** The description of the object (mainly for legacy purposes) */
   protected String        title;
   /** The associated start date of elements in the internal {@link Vector} 
    *  <code>v</code>.
    *  It might be null if no start date was given.
    *  ATTENTION: The dates are not checked for validity !!
    */
   protected Date          startDate;
   /** The unit for the time step */
   protected int           stepUnit;
   /** The length of the time step */
   protected int           stepLength;
   /** The pointer to the active element in the vector of data values */
   protected int           ptr;
   /** The vector to hold the data values */
   protected Vector<Double> v;
   /** The ID (external reference or index in a global collection) of the object */
   protected int           id;
   /** Some way to define the unit of the stored data */
   protected int           dataUnit;
   /** For internal use only */
   protected Calendar      cal;
   /** For internal use only */
   protected long          stepInMillis;


   /** Constructor with all settings.
    *  (Initialisiere ein TimeSerie-Objekt mit den uebergebenen Werten)
    */
   public TimeSeries(String descript, Date start,
                                  int stepLength, int stepUnit, int dataUnit,
                                  int dataID,
                                  int initCapacity, int incremCapacity) {
      // Vector grows by incremCapacity slots when full; a value of zero or less makes it double
      // its capacity instead.
      v = new Vector<Double>(initCapacity, incremCapacity);

      this.stepUnit   = stepUnit;
      this.stepLength = stepLength;

      // The start date should be an independent object
      if (start==null) {
         startDate = null;
      } else {
         startDate = new Date(start.getTime());
      }

      // The description should be an independent object
      title = new String(descript);

      // Initialize the pointer to invalid index
      ptr = -1;

      // Remember the ID for later use
      id = dataID;

      // Set the unit of the stored data
      this.dataUnit = dataUnit;

      // Create and remember the calendar object to be used with all the date
      // operations
      cal = new GregorianCalendar();
      // This is important to erase calender fields not used for the date operation
      cal.clear();

      // Convert the given time step into milliseconds
      switch (stepUnit) {  // We accept the standard units AND DAYS !!
         // stepInMillis only seeds the index estimate in internalGetIndex; the exact position
         // always comes from calendar arithmetic with stepUnit, so days of 23 or 25 hours still
         // match.
         case DAY:   stepInMillis = stepLength * 24 * 60 * 60 * 1000; break;
         // One hour step gives 1 * 60 * 60 * 1000 = 3,600,000 ms.
         case HOUR:  stepInMillis = stepLength *      60 * 60 * 1000; break;
         case MINUTE: stepInMillis = stepLength *           60 * 1000; break;
         // Any unit other than DAY, HOUR or MINUTE is rejected here, so a constructed series
         // always starts with one of these three.
         default: throw new IllegalArgumentException
                          ("Undefined time step unit for TimeSeries '" + title + "'");
      }
   }


   /**
    *  Another constructor with default data unit and ID
    */
   public TimeSeries(String descript, Date start,
                     int timeStep, int stepUnit,
                     int initCapacity, int incremCapacity) {
      // Delegate all work to the other constructor with some initialization data
      this(descript, start, timeStep, stepUnit, -1, 0, initCapacity, incremCapacity);
   }

   /**
    * Copy constructor. A source without a start date gives a copy without one. Doubles are
    * immutable, so the cloned vector makes the values independent.
    */
   public TimeSeries(TimeSeries ts) {
      // Clone the contained dynamic object (vector)
      v = (Vector<Double>) ts.getVector().clone();
      // The description should be an independent object
      title = new String(ts.getTitle());
      // Copy the assigned given date of elements in the internal Vector v)
      startDate = ts.getStartDate() == null ? null : new Date(ts.getStartDate().getTime());
      stepUnit   = ts.getStepUnit();
      stepLength = ts.getStepLength();
      // Copy the active element in the vector of data values)
      ptr = ts.getPointer();
      id = ts.getID();
      // Also the unit of the stored data
      dataUnit = ts.getDataUnit();

      // Copy the other internal values
      stepInMillis = ts.stepInMillis;
      // Each copy gets its own calendar, because getDate, getEndDate and internalGetIndex
      // reposition cal on every call.
      cal = new GregorianCalendar();
      cal.setTime(ts.cal.getTime());
   }



   /**
    * Returns the live vector, not a copy. Changes made through it affect this series, and ptr is
    * not adjusted to match.
    */
   public Vector<Double> getVector() {
      return v;
   }


   /**
    * Reads a new {@link TimeSeries TimeSerie} as the result
    * of a selection on a already existing {@link TimeSeries TimeSerie}.
    * <p>
    * The implemented approch might cause troubles, if the values of the original data rows
    * are not of equistant time steps.
    *
    * @param start The starting date of the selection (inclusive)
    *
    * @param end   The ending date of the selection (inclusive)
    *
    * @return
    *     A new instance of {@link at.grid.data.TimeSeries} containing the
    *     values defined by the time range.
    *     Positions outside the original data are set to Double.NaN.
    *
    */
   public TimeSeries getSelection(Date start, Date end) {
      // Clone the base TimeSeries to get the same data type
      TimeSeries ts = new TimeSeries(this);
      // Set the startDate and remove all data elements
      ts.setStartDate(start);
      // The copy keeps title, step and units but starts empty, so the selection is built purely
      // from the values added below.
      ts.removeAllElements();
      int startIndex = internalGetIndex(start);
      int endIndex   = internalGetIndex(end);
      // The result always holds endIndex - startIndex + 1 values, or none if end lies before
      // start. Positions outside this series become NaN, e.g. startIndex -2 gives two leading NaN
      // values.
      for (int ii = startIndex; ii<=endIndex; ii++) {
         if ((ii<0) || (ii>=getSize())) {
            ts.addValue(Double.NaN);
         } else {
            ts.addValue(getValue(ii));
         }
      }
      return ts;
   }



   /** Get the assigned title/name/description */
   public String getTitle() {
      return title;
   }

   /** Set the assigned title/name/description */
   public void setTitle(String title) {
      this.title = new String(title);
   }

   /** Get the associated start date of values in the internal Vector v */
   public Date getStartDate() {
      // Returns the stored Date itself, so mutating it moves the time base of the series.
      return startDate;
   }

   /** Set the associated start date of values in the internal Vector v */
   public void             setStartDate(Date dt) {
      // A copy is stored so later changes to dt do not move the time base. A null dt throws.
      startDate = new Date(dt.getTime());
   }

   /** Get the associated end date of values in the internal Vector v */
   public Date getEndDate() {
      // Start with no set start date
      Date result = null;
      // With no start date the end date is null. Otherwise it is the date of the last element,
      // start + stepLength * (size - 1); e.g. 24 hourly values end 23 hours after the start. An
      // empty series gives one step before the start.
      if (null != startDate) {
         // Set the calendar from start date
         cal.setTime(startDate);
         // Add the step length multiplied with the vector size
         cal.add(stepUnit, stepLength*(v.size()-1));
         // Get date from calendar
         result = cal.getTime();
      }
      return result;
   }

   /**
    *  The unit of the time step, where the valid constant int values must be
    *  the time constants of the {@link java.util.Calendar java.util.Calendar} class.
    *
    *  Currently, the following values are possible:
    *
    *  <ul>
    *  <li>Calendar.DATE
    *  <li>Calendar.HOUR
    *  <li>Calendar.MINUTE
    *  </ul>
    */
   public int      getStepUnit() {
      return stepUnit;
   }

   public int      getStepLength() {
      return stepLength;
   }

   public void setTimeStep(int length, int unit) {
      this.stepLength = length;
      this.stepUnit   = unit;
   }

   /** Gets the size of the series (number of {@link Vector} elements). */
   public int      getSize() {
      return v.size();
   }

   public int      getID() {
      return id;
   }

   public void     setID(int newID) {
      this.id = newID;
   }

   /** Get the unit of the stored values */
   public int           getDataUnit() {
      return dataUnit;
   }

   /** Set the unit of the stored data */
   public void setDataUnit(int newUnit) {
      dataUnit = newUnit;
   }

   public int      getPointer() {
      return ptr;
   }

   /**
    *  Move the pointer one position forward
    *
    * @exception IndexOutOfBoundsException
    *         If the pointer is already at the last element.
    */
   public void incPointer() throws IndexOutOfBoundsException {
      // Stops at the last element. On an empty vector size - 1 is -1, so a pointer of -1 throws at
      // once.
      if (ptr == v.size()-1) {
         throw new IndexOutOfBoundsException("Pointer out of range in TimeSeries '"
                                                   + title + "': " + ptr);
      }
      ptr++;
   }

   /**
    * Move the pointer one position back
    *
    * @exception IndexOutOfBoundsException
    *         If the pointer is already at the first element.
    */
   public void decPointer() throws IndexOutOfBoundsException {
      if (ptr == 0) {
         throw new IndexOutOfBoundsException("Pointer out of range in TimeSeries '"
                                                   + title + "': " + ptr);
      }
      ptr--;
   }


   /**
    * Same value as getPointer().
    */
   public int getIndex() {
      return ptr;
   }


   /** Set the pointer exactly to the given position */
   public void setPointer(int index) throws IndexOutOfBoundsException {
      if ((index<0) || (index>=v.size())) {
         throw new IndexOutOfBoundsException("Index out of range in TimeSeries '"
                                                   + title + "': " + index);
      }
      ptr = index;
   }

   /**
    *  Calculates the index for the given date without checking it against
    *  the range of the stored data.
    */
   protected synchronized int internalGetIndex(Date dt) throws  IndexOutOfBoundsException,
                                                                IllegalArgumentException {
      // A start date is needed for any index calculation
      if (startDate == null) {
         // With no start date there is no time base, so any date lookup fails here.
         throw new IndexOutOfBoundsException("No start date defined for TimeSeries '"
                                                   + title + "'");
      }

      // Negative for dates before the start. Integer division truncates toward zero, e.g. -1.5
      // steps gives -1, and the walk below corrects it.
      long deltaT = dt.getTime() - startDate.getTime();
      // First test for less than the delta will give a real estimate
      // for the index anyway
      int index = (int)(deltaT / stepInMillis);

      // Set calendar on startDate plus index positions from time step
      cal.setTime(startDate);
      // Example: daily steps, a date 10 days after the start, but a clock change makes deltaT one
      // hour short of 10 days. The estimate is then 9, the calendar lands one day early, and the
      // walk adds one step to reach 10.
      cal.add(stepUnit, stepLength * index);
      // Now walk up or down until date is reached
      if (cal.getTime().before(dt)) {
         // Stops at the first step not before dt. If dt lies between two steps, cal ends just past
         // dt and the equality check below fails.
         while (cal.getTime().before(dt)) {
            cal.add(stepUnit, stepLength);
            index ++;
         }
      } else if (cal.getTime().after(dt)) {
         while (cal.getTime().after(dt)) {
            cal.add(stepUnit, -stepLength);
            index --;
         }
      }
      // Finally ckeck for accuracy
      if (!cal.getTime().equals(dt)) {
         // The message reports the grid date the walk ended on, formatted with the default
         // pattern, not dt itself.
         SimpleDateFormat df = new SimpleDateFormat();
         throw new IllegalArgumentException("No match found for date "
                                            + df.format(cal.getTime())
                                            + " in TimeSeries '" + title + "'");
      }
      // The index may be negative or past the end. Callers decide whether that is an error or a
      // fallback.
      return index;
   }


   /**
    *  Make it possible to get index from date figures
    *
    * @param dt
    *        The date to calculate the index for
    * @return
    *        The calculated index position
    * @exception IndexOutOfBoundsException
    *         If the given date does imply and index outside the internal data range.
    * @exception IllegalArgumentException
    *         If the given date cannot be matched with the given start date
    *         and time step configuration
    */
   public int getIndex(Date dt) throws IndexOutOfBoundsException,
                                                    IllegalArgumentException {
      // Throws IllegalArgumentException for dates off the step grid and IndexOutOfBoundsException
      // for a missing start date.
      int index = internalGetIndex(dt);

      // Ok, now check for validity in terms of index
      if ((index < 0) || (index >= v.size())) {
         throw new IndexOutOfBoundsException("Index out of bounds for date access in TimeSeries '"
                                              + title + "': " + index);
      }
      return index;
   }




   /**
    * Get date from TimeSerie on the actual pointer position.
    *
    * @return
    *       the date of the actual position of the pointer
    *
    * @exception IndexOutOfBoundsException
    *         If the actual pointer position is outside the internal data range.
    */
   public Date getDate()
                        throws IndexOutOfBoundsException {
      // -1 means no active element, as after construction or removeAllElements.
      if (ptr == -1)
         throw new IndexOutOfBoundsException("Pointer out of range in TimeSeries '"
                                             + title + "': " + ptr);

      return getDate(ptr);
   }


   /**
    * Get date of TimeSerie for the given index.
    *
    * @param index
    *       the index to calculate the corresponding date for
    *
    * @return
    *       the date of given index
    *
    * @exception IndexOutOfBoundsException
    *         If the given index is outside the internal data range.
    */
   public Date getDate(int index) {
      if ((index<0) || (index>v.size())) {
         throw new IndexOutOfBoundsException("Index out of range in TimeSeries '"
                                             + title + "': " + index);
      }

      cal.setTime(startDate);
      // The date of index i is start + i * stepLength units; e.g. with a 15 minute step, index 4
      // is one hour after the start.
      cal.add(stepUnit, stepLength * index);
      return cal.getTime();
   }

   /**
    * Reset the TimeSerie object to initial guessed state
    * (pointing to nothing and
    *  containing no data)
    */
   public void reset() {
      // Remove all data
      v.removeAllElements();
      // Unlike removeAllElements, this also clears id and data unit. Title, start date and step
      // are kept.
      ptr = -1;
      id = -1;
      dataUnit = Unit.UNKNOWN;
   }


   /**
    * Reset the Vector v, but hold the information about time and step
    * information of the time series.
    * @see #reset()
    */
   public void removeAllElements() {
      // Remove all data
      v.removeAllElements();
      // Keep time info and description, but reset pointer
      ptr = -1;
      // Keep id and data unit
   }


   /**
    * Initialize TimeSerie object to defined number of given value
    * Sets the pointer to this data.
    *
    * @param size
    *        The number of resulting {@link TimeSeries} values
    *
    * @param value
    *        The value to initialize the number of resulting {@link TimeSeries}
    *        values to
    */
   public void init(int size, double value) {
      // Remove all data.
      // In contrast to {@link #reset} this will keep the time info.
      v.removeAllElements();
      // A size of zero or less leaves the series empty, and the pointer then ends at -1.
      for (int ii = 0; ii<size; ii++) {
         v.addElement(value);
      }
      // The pointer rests on the last element.
      ptr = v.size() -1;
   }


   /**
    * Initialize TimeSerie object to defined number of given value
    * Sets the pointer to this data.
    * Works in the same manner to {@link #init(int, double)},
    * but will set the <code>startDate</code> before.
    *
    * @param start
    *        The date for the first {@link TimeSeries} values.
    *
    * @param size
    *        The number of resulting {@link TimeSeries} values
    *
    * @param value
    *        The value to initialize the {@link TimeSeries}
    *        values to
    *
    * @see #init(int, double) init(int, double)
    */
   public void init(Date start, int size, double value) {
      // The start date is copied before the values are filled. A null start throws.
      startDate = new Date(start.getTime());
      init(size, value);
   }





   /** Change the value at the pointer position */
   public void setValue(double newVal) throws IndexOutOfBoundsException {
      // Requires an active element; use addValue to grow the series.
      if (ptr == -1) throw new IndexOutOfBoundsException
                           ("Pointer out of range in TimeSeries '" + title + "': " + ptr);
      v.setElementAt(newVal, ptr);
   }

   /** Change the value at the given index position */
   public void setValue(int index, double newVal) throws IndexOutOfBoundsException {
      if ((index<0) || (index>v.size())) {
         throw new IndexOutOfBoundsException("Index out of range in TimeSeries '"
                                             + title + "': " + index);
      }
      v.setElementAt(newVal, index);
   }

   /**
    * Change the value for the given date position.
    * NOTE: This behaviour expects that dt is know to the timeseries !!
    *
    * @param dt
    *        The date of the value position to set.
    * @param newVal
    *        The value to set at dt.
    *
    * @exception IndexOutOfBoundsException
    *         If the calculated index position from the given date is outside the
    *         internal data range.
    */
   public void setValue(Date dt, double newVal) throws IndexOutOfBoundsException {
      // Also throws IllegalArgumentException when dt is not on the step grid of this series.
      int index = getIndex(dt);
      v.setElementAt(newVal, index);
   }

   /** Add a value at the end of taken values */
   public void addValue(double newVal) {
      v.addElement(newVal);
      // Appending always makes the new last element the active one.
      ptr = v.size() -1;
   }


   /**
    * Get value for the actual pointer position
    *
    * @exception IndexOutOfBoundsException
    *         If the pointer is at index -1.
    */
   public double   getValue() {
      if (ptr == -1) {
         throw new IndexOutOfBoundsException("Pointer out of range in TimeSeries '"
                                              + title + "': " + ptr);
      }
      return v.elementAt(ptr).doubleValue();
   }

   /** Get value for the given index position
    *
    * @exception IndexOutOfBoundsException
    *         If the given index is outside the valid data range.
    */
   public double   getValue(int index) throws IndexOutOfBoundsException {
      if ((index<0) || (index>=v.size())) {
         throw new IndexOutOfBoundsException("Index out of range in TimeSeries '"
                                              + title + "': " + index);
      }
      return v.elementAt(index).doubleValue();
   }

   /** Get value for the given date position
    *
    * @exception IndexOutOfBoundsException
    *         If the calculates index position for the given date is outside the valid data range.
    */
   public double   getValue(Date dt)
                                          throws IndexOutOfBoundsException {
      // Both range errors and dates off the step grid propagate to the caller.
      return getValue(getIndex(dt));
   }


   /**
    * Get the value of al index position.
    * Will return given alternative if the index position is out of range.
    *
    * @param index
    *     The index position for which the according value shall be returned.
    *
    * @param alternative
    *     The value to be returned in case the index is out of range.
    *
    * @return
    *     The value according to index or alternative if index is out of range.
    *
    * @see #getValue(int) getValue(int)
    */
   public double   getValue(int index, double alternative) {
      // Check for index validity.
      if ((index < 0) || (index >= v.size())) {
         // No exception here; an out-of-range index simply yields the fallback.
         return alternative;
      }
      // Index seems to be ok, return according value.
      return v.elementAt(index).doubleValue();
   }


   /**
    * Get the value of al date.
    * Will return given alternative if the index for the date is out of range.
    *
    * @param dt
    *     The date for which the according value shall be returned.
    *
    * @param alternative
    *     The value to be returned in case the index for the date is out of range.
    *
    * @return
    *     The value according to date or alternative if its index is out of range.
    *
    * @see #getValue(int) getValue(int)
    * @see #internalGetIndex(Date) internalGetIndex(Date)
    */
   public double   getValue(Date dt, double alternative) {
      // Only an out-of-range index gives the fallback. A date off the step grid or a missing start
      // date still throws from internalGetIndex.
      int index = internalGetIndex(dt);
      if ((index < 0) || (index >= v.size())) {
         return alternative;
      }
      return v.elementAt(index).doubleValue();
   }


   // NOTE: We do not expect the original vector to contain gaps !!
   public TimeSeries getAccumulation() {
      // Clone this TimeSeries to return the result
      TimeSeries ts = new TimeSeries(this);
      // Looks like we are performing accumulation from the beginning
      if (ts.getSize()>0) {
         // A leading NaN counts as zero so the running sum has a defined start.
         if (Double.isNaN(ts.getValue(0))) {
            ts.setValue(0, 0.0);
         } else {
            ts.setValue(0, getValue(0));
         }
      }

      // Running sum: ts still holds the original value at ii until it is overwritten here. A NaN
      // carries the previous total forward, e.g. 1, NaN, 2 gives 1, 1, 3.
      for (int ii = 1; ii<ts.getSize(); ii++) {
         if (Double.isNaN(ts.getValue(ii))) {
            ts.setValue(ii, ts.getValue(ii-1));
         } else {
            ts.setValue(ii, ts.getValue(ii-1) + getValue(ii));
         }
      }
      // Tune the resulting title a little
      ts.setTitle("Acc. " + getTitle());
      return ts;
   }


   /**
    * Subtracts all elements of given element-wise in an time-wise ordered manner.
    * Elements of the result which have no "partner" are set to be Double.NaN.
    * <p>
    * We do <i>not</i> perform any check for dates to be equal, because
    * all calculations will use the internal <i>index position</i>.
    * <p>
    * It is up to the outside world to ensure consistency and/or
    * transformation of the given arrays to the appropriate time line frame.
    *
    *  @param ts
    *     The second operand for calculation, which has not to match either date
    *     or index for all elements.
    *  @return
    *     Returns the resulting TimeSeries containing the elemntwise difference.
    *
    * @exception IncompatibleDataException
    *         If the time step configuration is different for the two TimeSeries.
    */
   public TimeSeries          minus(TimeSeries ts)
                                            throws IncompatibleDataException {
      // Here error checking is important:
      // It must be ensured that the both TimeSeries incode identical time steps
      // to perform any calculations.
      TimeSeries delta = new TimeSeries(this);
      // The step check only compares unit and length; start dates may differ and are aligned by
      // index below.
      if ((stepUnit != ts.stepUnit) || (stepLength != ts.stepLength)) {
         throw new IncompatibleDataException("Incompatible TimeSeries for calculation"
                                             + " (different time step)");
      }
      // Time steps appear to be identical
      // Now find out if we have and index difference and calculate the index
      // for the second operand from given startDate !!
      int opIndex = ts.internalGetIndex(this.startDate);
      // opIndex is this series' start position inside ts, e.g. 2 when ts starts two steps earlier,
      // so this[0] is paired with ts[2]. A start date off the ts grid throws before the loop.
      for (int ii = 0; ii<getSize(); ii++) {
         // Positions without a partner in ts become NaN, so the result always has this series'
         // length.
         if ((opIndex>=0) && (opIndex<ts.getSize())) {
            delta.setValue(ii, this.getValue(ii) - ts.getValue(opIndex));
         } else {
            delta.setValue(ii, Double.NaN);
         }
         opIndex ++;
      }
      return delta;
   }

}
