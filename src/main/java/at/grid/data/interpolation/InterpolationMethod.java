package at.grid.data.interpolation;

public class InterpolationMethod {

   public static final int NOT_DEFINED = 0;
   /**
    * Only codes handled in Interpolation.getWeighting are valid; any other code except NOT_DEFINED
    * raises "Illegal interpolation method".
    */
   public static final int INVERSE_DISTANCE = 2;
   public static final int NEAREST_NEIGHBOUR = 3;
   public static final int AVERAGE = 4;
   
   /**
    * 0 means no limit on the number of stations.
    */
   protected int maxNoOfStations;
   
   /**
    * NaN means no distance limit, since no distance compares greater than NaN.
    */
   protected double maxDistance;
   
   /** Interpolation method. */
   protected int method;
   
   /** Order of nth-inverse interpolation. */
   protected int order;
   
   /** 3D Weighting */
   protected double weight3D;
   
   /** Reference lapse rate, used if lapseThreshold > 1 or no reliable correlation is available. */
   protected double standardLapseRate;
   
   /** Flag, whether altitude difference should be corrected. */
   protected boolean normaliseElevation;
   
   /** Threshold to discard correlation. */
   protected double lapseThreshold;
   
   /** Absolute lapse rate or relative lapse rate ? */
   protected boolean absoluteLapse;
   
   /** Lapse rate elevation unit. */
   protected double lapseElevationUnit;

   protected double qualityThreshold;
   
   /**
    * NaN disables the respective bound.
    */
   protected double minValue;
   protected double maxValue;

   public InterpolationMethod() {
      reset( 0);
   }// InterpolationMethod
   
   /**
    * Resets to the default settings.
    * @param noOfStations Number of stations.
    */
   public void reset( int noOfStations) {

      qualityThreshold = 0;
      normaliseElevation = false;
      maxNoOfStations = noOfStations;
      maxDistance = Double.NaN;
      // Weighting throws until one of the setMethod methods is called.
      method = NOT_DEFINED;
      order = 1;
      weight3D = 0;
      standardLapseRate = 0;
      lapseThreshold = 0;
      minValue = Double.NaN;
      maxValue = Double.NaN;
      absoluteLapse = false;
      // The value is 1.0, not 0, because the standard rate is divided by this unit or raised to
      // 1/unit.
      lapseElevationUnit = 1.0;
      
   }// reset
   
   /**
    * Sets flag whether elevation normalisation should be used.
    * This method enables the correction of linear elevation gradients.
    * @param normalise Do correction ?
    * @param absolute Absolute or relative lapse rate ?
    */
   public void setNormaliseElevation( boolean normalise, boolean absolute) {
      normaliseElevation = normalise;
      absoluteLapse = absolute;
      // Relative mode always uses the standard rate, because a threshold of 2.0 exceeds 1 and
      // bypasses the regression.
      if( ! absoluteLapse)
         setLapseThreshold( 2.0);
      
      // A unit of 0 would divide by zero in the lapse conversion.
      if( normaliseElevation && lapseElevationUnit == 0.0)
         lapseElevationUnit = 1.0;
   }// setNormaliseElevation

   
   /**
    * Sets flag whether elevation normalisation should be used.
    * @param   normalise Do correction ?
    * @param   standardLapse standard value of lapse rate for threshold-track.
    * @param   lapseThresh  Threshold to discard correlation.
    * @see setLapseThreshold
    */
   public void setNormaliseElevation( boolean normalise, double standardLapse, double lapseThresh) {
      // Leaves absoluteLapse and lapseElevationUnit unchanged.
      normaliseElevation = normalise;
      standardLapseRate = standardLapse;
      lapseThreshold = lapseThresh;
   }// setNormaliseElevation
   
   
   /**
    * Sets the lapse rate and normalises the elevation.
    * @param   lapse  Lapse rate
    * @param   unit   Lapse elevation unit
    * @param   absolute Absolute or relative lapse rate ?
    */
   public void setStandardLapse( double lapse, double unit, boolean absolute) {
      standardLapseRate = lapse;
      lapseElevationUnit = unit;
      // A lapse of 0 leaves normaliseElevation as it was.
      if( lapse != 0.0)
         normaliseElevation = true;
      absoluteLapse = absolute;
   }// setStandardLapse
   
   
   /**
    * Sets the standard lapse rate.
    * @param   lapse standard value of lapse rate for threshold-track.
    */
   public void setStandardLapseRate( double lapse) {
      standardLapseRate = lapse;
   }// setStandardLapseRate
   
   
   /**
    * Returns the standard lapse rate.
    * @return Standard lapse rate.
    */
   public double getStandardLapseRate() {
      return standardLapseRate;
   }// getStandardLapseRate
   
   
   /**
    * Sets the lapse elevation unit.
    * @param   unit   Lapse elevation unit
    */
   public void setLapseElevationUnit( double unit) {
      lapseElevationUnit = unit;
   }// setLapseElevationUnit
   
   
   /**
    * Returns the lapse elevation unit.
    * @return double  Lapse elevation unit
    */
   public double getLapseElevationUnit() {
      return lapseElevationUnit;
   }// getLapseElevationUnit
   
   
   /**
    * Checks whether the interpolation method uses the fixed lapse rate instead of using the statistical one.
    * @return True, if the method always uses the fixed lapse rate.
    */
   public boolean isUseFixedLapseRate() {
      // Mirrors the thresh > 1 test. The standard rate is also used whenever fewer than three
      // stations qualify.
      return lapseThreshold > 1.0;
   }// isUseFixedLapseRate
   
   
   /**
    * Sets the threshold defining how lapse rate is calculated.
    * If value > 1, the standardLapseRate is always used, values between 0 and 1 control a mix of statistical lapse and standard one.
    * @param thresh     Threshold. <= 1.0: Mixture of calculated and standard lapse rate. > 1.0: Always use standard lapse rate.
    */
   public void setLapseThreshold( double thresh) {
      // Between 0 and 1, an r² below the threshold blends the slope with the standard rate; 0
      // keeps the slope.
      lapseThreshold = thresh;
   }// setLapseThreshold
   
   
   /**
    * Returns the threshold defining how lapse rate is calculated.
    * @return Threshold. <= 1.0: Mixture of calculated and standard lapse rate. > 1.0: Always use standard lapse rate.
    */
   public double getLapseThreshold() {
      return lapseThreshold;
   }// getLapseThreshold
   
   
   public void setValueRange( double min, double max) {
      minValue = min;
      maxValue = max;
   }// setValueRange
   
   
   public void setMinValue( double min) {
      minValue = min;
   }// setMinValue
   
   public double getMinValue() {
      return minValue;
   }// getMinValue
   
   public void setMaxValue( double max) {
      maxValue = max;
   }// setMaxValue
   
   public double getMaxValue() {
      return maxValue;
   }// getMaxValue
   
   
   public double checkMinMax( double val) {
      
      // NaN passes through, since comparisons with NaN are false. The minimum is tested first.
      if( ! Double.isNaN( minValue) && val < minValue)
         return minValue;
         
      if( ! Double.isNaN( maxValue) && val > maxValue)
         return maxValue;
         
      return val;
   }// checkMinMax
   
   
   /**
    * Exponent of distance in inverse-distance weighting.
    */
   public void setOrder( int order) {
      this.order = order;
   }// setOrder
   
   public int getOrder() {
      return order;
   }// getOrder
   
   /**
    * Passed to Coordinates3D.distance for station selection and inverse-distance weights.
    */
   public void setWeight3D( double weight) {
      weight3D = weight;
   }// setWeight3D
   
   public double getWeight3D() {
      return weight3D;
   }// getWeight3D
   
   public void setMaxNoOfStations( int number) {
      maxNoOfStations = number;
   }// setMaxNoOfStations
   
   public int getMaxNoOfStations() {
      return maxNoOfStations;
   }// getMaxNoOfStations

   public void setMaxDistance( double dist) {
      maxDistance = dist;
   }// setMaxDistance
   
   public double getMaxDistance() {
      return maxDistance;
   }// getMaxDistance

   public void setMethodInverseDistance( int order, double weight3D) {
      setMethod( INVERSE_DISTANCE, order, weight3D);
   }// setMethodInverseDistance
   
   public void setMethodNearestNeighbour( double weight3D) {
      // One station is enough, as nearest-neighbour weighting takes the nearest selected one.
      setMaxNoOfStations( 1);
      setMethod( NEAREST_NEIGHBOUR, 0, weight3D);
   }// setMethodNearestNeighbour
   
   public void setMethodAverage() {
      // A weight3D of 0 also applies to the distances used for station selection.
      setMethod( AVERAGE, 0, 0.0);
   }// setMethodAverage
   
   /** Sets the interpolation method. */
   public void setInterpolationMethod( InterpolationMethod m) {
      // Copies every field, so this object shares no state with m.
      qualityThreshold = m.qualityThreshold;
      normaliseElevation = m.normaliseElevation;
      maxNoOfStations = m.maxNoOfStations;
      maxDistance = m.maxDistance;
      method = m.method;
      order = m.order;
      weight3D = m.weight3D;
      standardLapseRate = m.standardLapseRate;
      lapseThreshold = m.lapseThreshold;
      absoluteLapse = m.absoluteLapse;
      lapseElevationUnit = m.lapseElevationUnit;
      minValue = m.minValue;
      maxValue = m.maxValue;
   }// setInterpolationMethod
   
   
   @Override
   public String toString() {
      StringBuffer s = new StringBuffer();
      s.append( "Method          : ");
      if( method == AVERAGE) 
         s.append( "Average");
      else if( method == NEAREST_NEIGHBOUR)
         s.append( "Nearest neighbour");
      else if( method == INVERSE_DISTANCE)
         s.append( "Inverse distance");
      else
         s.append( "not defined");
      s.append( "\nOrder           : " + order);
      s.append( "\nNormalise       : ");
      if( ! normaliseElevation)
         s.append( "no");
      else if( absoluteLapse)
         s.append( "absolute");
      else
         s.append( "relative");
      s.append( "\nLapse elev. unit: " + lapseElevationUnit);
      s.append( "\nLapse threshold : " + lapseThreshold);
      s.append( "\nStandard lapse  : " + standardLapseRate);
      s.append( "\nWeighting 3D    : " + weight3D);
      s.append( "\nMax station no  : " + maxNoOfStations);
      s.append( "\nMax distance    : " + maxDistance);
      s.append( "\nMin value       : " + minValue);
      s.append( "\nMax value       : " + maxValue);
      return s.toString();
   }// toString
   
   
   private void setMethod( int method, int order, double weight3D) {
      this.method = method;
      this.order = order;
      this.weight3D = weight3D;
   }// setMethod
   
}// class InterpolationMethod
