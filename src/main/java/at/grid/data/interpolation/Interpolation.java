package at.grid.data.interpolation;

import at.grid.data.Coordinates3D;
import at.grid.data.grid.DataGridFloat;

import java.util.Arrays;

/**
 * Functionality for the interpolation of spatial data between stations.
 */
public class Interpolation {

   private Coordinates3D[] sourceLocation;

   private double lapseRate;

   private InterpolationMethod method;

   /**
    * No-arg constructor. Must call setSource after construction.
    */
   public Interpolation() {
      
      sourceLocation = new Coordinates3D[0];
      method = new InterpolationMethod();
      initialise();
   }
   
   /**
    * Constructor with station locations. The source can be replaced later with
    * setSource(newStationLocation).
    */
   public Interpolation( Coordinates3D[] stationLocation) {
      
      // A new array is built, so later changes to the caller's array do not alter these stations.
      sourceLocation = new Coordinates3D[ stationLocation.length];
      for( int ii = 0; ii < stationLocation.length; ii++)
         sourceLocation[ ii] = new Coordinates3D( stationLocation[ ii]);
      
      method = new InterpolationMethod();
      initialise();
   }// Interpolation
   
   
   private void initialise() {
      lapseRate = 0.0;
      // This sets maxNoOfStations to the station count.
      method.reset( sourceLocation.length);
   }// initialise
   
   
   /**
    * Resets the current instance. Station data and interpolation method are removed.
    */
   public void reset() {
      sourceLocation = new Coordinates3D[0];
      initialise();
   }// reset
   /**
    * Resets the current data but keeps the interpolation method.
    */
   public void resetData() {
      // The method, including its station limit, is kept.
      sourceLocation = new Coordinates3D[0];
   }// resetData
   
   /**
    * Sets new source location. This does not reset the interpolation method or
    * the source data of the existing instance.
    * @param   stationLocation New station locations.
    */
   public void setSource( Coordinates3D[] stationLocation) {
      
      sourceLocation = new Coordinates3D[ stationLocation.length];
      for( int ii = 0; ii < stationLocation.length; ii++)
         sourceLocation[ ii] = new Coordinates3D( stationLocation[ ii]);
      
      // The station limit is only lowered to the new count, never raised.
      if( method.maxNoOfStations > sourceLocation.length)
         method.maxNoOfStations = sourceLocation.length;
   }// setSource
   
   
   /**
    * Returns the lapse rate of the current interpolation.
    * It is updated whenever an interpolation is calculated.
    */
   public float getLapseRate() {
      return (float)lapseRate;
   }// getLapseRate
   
   
   /**
    * Returns the method so it can be changed as required.
    */
   public InterpolationMethod getMethod() {
      // This is the live object, so changes made through it take effect at once.
      return method;
   }// getMethod

   
   /**
    * Sets the interpolation method.
    * @param   method       New interpolation method.
    */
   public void setMethod( InterpolationMethod method) {
      // Copies the settings; later changes to the argument are not seen here.
      this.method.setInterpolationMethod( method);
   }// setMethod
   
   
   /**
    * Returns the interpolated value using the specified weightings.
    */
   public synchronized double interpolate( float[] sourceData, double[] weight, Coordinates3D target) throws InterpolationException {

      double result = 0.0;
      double sumWeight = 0.0;
      
      // Both arrays are indexed by station, in the order of the source locations.
      if( sourceData.length != sourceLocation.length || weight.length != sourceLocation.length)
         throw new InterpolationException( "Array mismatch between source data and number of source locations");
      
      // The lapse rate is recomputed for every target from the stations weighted for it and kept
      // in a field, which is why this method is synchronized. getLapseRate returns the value from
      // the latest call.
      lapseRate = getLapseRate( sourceData, weight, method.getLapseThreshold());
      
      for( int ii = 0; ii < sourceData.length; ii++) {
         
         if( ! Double.isNaN( sourceData[ ii])) {
            
            // Stations with missing data are left out of both the sum and the total weight, so
            // weights need not sum to 1. Values 10 and 20 with weights 1 and 3 give (10 + 60) / 4
            // = 17.5.
            sumWeight += weight[ ii];
            
            // Absolute: value + lapse × height difference. A lapse of -0.0065 with the target 100
            // higher subtracts 0.65. Relative: value × (1 + lapse)^height difference.
            if( method.absoluteLapse)
               result += weight[ ii] * (sourceData[ ii] + lapseRate * (target.z - sourceLocation[ ii].z));
            else
               result += weight[ ii] * (sourceData[ ii] * Math.pow( 1.0 + lapseRate, target.z - sourceLocation[ ii].z));
         }
      }// for
      
      // No usable station carried weight, for example when all selected stations have missing
      // data.
      if( sumWeight == 0.0)
         return Double.NaN;
      
      return method.checkMinMax( result / sumWeight);
   }// interpolate
   
   
   /**
    * Returns the interpolated value for the specified target location.
    */
   public double interpolate( float[] sourceData, Coordinates3D target) throws InterpolationException {
      
      // Checked here because getWeighting indexes sourceData by station before the weighted
      // overload checks it.
      if( sourceData.length != sourceLocation.length)
         throw new InterpolationException( "Array mismatch between source data and number of source locations");
      
      if( target == null)
         throw new InterpolationException( "Target is null");
      
      double[] weight = getWeighting( target, sourceData);
      
      return interpolate( sourceData, weight, target);
   }// interpolate
   
   
   /**
    * Returns interpolated values for all target points.
    * @param	sourceData	Station values.
    * @param	weight			Weighting, dim: [ target location][ station]
    * @param	target			Target location
    * @return							Interpolated values
    */
   public double[] interpolateMany( float[] sourceData, double[][] weight, Coordinates3D[] target) throws InterpolationException {
      
      double[] result = new double[ target.length];
      
      for( int ii = 0; ii < target.length; ii++)
         result[ ii] = interpolate( sourceData, weight[ ii], target[ ii]);
      
      return result;
   }// interpolateMany
   
   
   /**
    * Returns interpolated values for the specified target locations.
    */
   public double[] interpolateMany( float[] sourceData, Coordinates3D[] target) throws InterpolationException {
      
      double[] result = new double[ target.length];
      
      for( int ii = 0; ii < target.length; ii++)
         result[ ii] = interpolate( sourceData, target[ ii]);

      return result;
   }// interpolateMany

   
   /**
    * Returns interpolated grid for DEM.
    * @param   sourceData Station data
    * @param   dem Grid with point locations
    */
   public DataGridFloat interpolateGrid( float[] sourceData, DataGridFloat[] weight, DataGridFloat dem) throws InterpolationException {

      DataGridFloat result = new DataGridFloat( dem);
      double[] elementWeight = new double[ weight.length];
      
      for( int ii = 0; ii < dem.getLength(); ii++) {
         
         // Each cell's station weights are gathered into one reused array.
         for( int kk = 0; kk < weight.length; kk++)
            elementWeight[ kk] = weight[ kk].getValue( ii);
         
         // The target elevation is the DEM cell value.
         result.setValue( ii, interpolate( sourceData, elementWeight, new Coordinates3D( 
                                                                dem.getGeometry().getCoordinates( ii), dem.getValue( ii))));
      }
      
      return result;
   }// interpolateGrid
   
   
   /**
    * Returns interpolated grid for DEM.
    * @param   sourceData Station data
    * @param   dem Grid with point locations
    */
   public synchronized DataGridFloat interpolateGrid( float[] sourceData, DataGridFloat dem) throws InterpolationException {

      DataGridFloat result = new DataGridFloat( dem, 0.0);

      for( int ii = 0; ii < dem.getLength(); ii++) {
         
         result.setValue( ii, interpolate( sourceData, new Coordinates3D( 
                                                  dem.getGeometry().getCoordinates( ii), dem.getValue( ii))));
      }
      
      return result;
   }// interpolateGrid
   
   
   /**
    * Interpolates the grid for DEM and fills result. Geometries must match.
    * @param   sourceData Station values
    * @param   dem Map with element locations
    * @param   result Grid receiving the interpolated values
    */
   public synchronized void interpolateGrid( float[] sourceData, DataGridFloat dem, DataGridFloat result) throws InterpolationException {

      // A mismatch is reported as IllegalArgumentException, not InterpolationException.
      if( ! dem.getGeometry().equals( result.getGeometry()))
         throw new IllegalArgumentException( "Geometry mismatch");

      for( int ii = 0; ii < dem.getLength(); ii++)
         result.setValue( ii, interpolate( sourceData, new Coordinates3D( 
                                                  dem.getGeometry().getCoordinates( ii), dem.getValue( ii))));
   }// interpolateGrid
   
   
   
   /**
    * Returns weighting of the stations for the specified target point.
    * @param   target  Target location
    * @param   sourceData Station values.
    * @return  weighting for stations
    */
   public synchronized double[] getWeighting( Coordinates3D target, float[] sourceData) throws InterpolationException {

      if( sourceLocation.length == 0)
         throw new InterpolationException( "No source data defined");
      
      int[] sourceIndex = getRelevantStations( target, sourceData);
      
      // Unselected stations get weight 0; the array always has one entry per station.
      switch( method.method) {
         case InterpolationMethod.NOT_DEFINED:
            throw new InterpolationException( "No interpolation method defined");
         case InterpolationMethod.INVERSE_DISTANCE:
            return weightingIDW( target, sourceIndex);
         case InterpolationMethod.NEAREST_NEIGHBOUR:
            return weightingNearestNeighbour( target, sourceIndex);
         case InterpolationMethod.AVERAGE:
            return weightingAverage( target, sourceIndex);
      }// switch
      
      throw new InterpolationException( "Illegal interpolation method");
   }// getWeighting

   
   /**
    * Returns weighting of the stations for the specified target point.
    */
   public double[] getWeighting( Coordinates3D target) throws InterpolationException {

      if( sourceLocation.length == 0)
         throw new InterpolationException( "No source data defined");

      // A zero-filled array marks no station as missing, so selection depends on distance alone.
      // Stations missing at interpolation time are dropped there and the remaining weights
      // renormalised.
      return getWeighting( target, new float[sourceLocation.length]);
   }// getWeighting
   

   /**
    * Returns a dataset with the weightings of all stations.
    * @param   dem Map of target points
    * @return  weighting for stations
    */
   public DataGridFloat[] getWeightingGrid( DataGridFloat dem) throws InterpolationException {

      int noOfStations = sourceLocation.length;
      // One grid per station; cell i holds that station's weight at DEM cell i, the layout the
      // weight-grid overload of interpolateGrid expects.
      DataGridFloat[] result = new DataGridFloat[ noOfStations];
      for( int kk = 0; kk < noOfStations; kk++)
         result[ kk] = new DataGridFloat( dem, 0.0);
      
      for( int ii = 0; ii < dem.getLength(); ii++) {
         double[] weight = getWeighting( new Coordinates3D( 
                                            dem.getGeometry().getCoordinates( ii), dem.getValue( ii)));
         for( int kk = 0; kk < noOfStations; kk++)
            result[ kk].setValue( ii, weight[ kk]);
      }// for
      
      return result;
   }// getWeightingGrid
   
   
   /**
    * Returns the lapse rate with the updated lapse rate using lapseThreshold.
    */
   private double getLapseRate( float[] sourceData, double[] weight, double thresh) {
      
      double sx = 0.0;
      double sy = 0.0;
      double sxy = 0.0;
      double sx2 = 0.0;
      double sy2 = 0.0;
      double n = 0.0;
      double lapse = 0.0;
      double b = 0.0;
      double r = 0.0;
      double c1 = 0.0;
      double c2 = 0.0;
      
      // Without normalisation the rate is 0, so both correction forms in interpolate leave values
      // unchanged.
      if( ! method.normaliseElevation)
         return 0.0;
      
      for( int ii = 0; ii < sourceData.length; ii++) {
         
         // Only stations with positive weight and data enter the regression.
         if( weight[ ii] > 0 && ! Double.isNaN( sourceData[ ii])) {
            sx += sourceLocation[ ii].z;
            sx2 += sourceLocation[ ii].z * sourceLocation[ ii].z;
            sy2 += sourceData[ ii] * sourceData[ ii];
            sy += sourceData[ ii];
            sxy += sourceLocation[ ii].z * sourceData[ ii];
            n++;
         }
      }// for
      
      // Correlation and standard lapse calculation
      c1 = ( n * sx2 - sx * sx) * ( n * sy2 - sy * sy);
      c2 = n * sx2 - sx * sx;
      // Falls back to the standard rate when fewer than three stations qualify, when elevations or
      // values have no spread, or when the threshold exceeds 1. The standard rate is per
      // lapseElevationUnit. Absolute -0.65 per 100 gives -0.0065; relative 0.1 per 100 gives
      // 1.1^0.01 - 1, about 0.00095.
      if( c1 <= 0 || c2 == 0 || n <= 2 || thresh > 1) {
         if( method.absoluteLapse)
            lapse = method.standardLapseRate / method.lapseElevationUnit;
         else
            lapse = Math.pow( 1.0 + method.standardLapseRate, 1.0 / method.lapseElevationUnit) - 1.0;
      }
      else {
         // b is the correlation of value against station elevation and r its square; lapse is the
         // least-squares slope.
         b = ( n * sxy - sx * sy) / Math.sqrt( c1);
         r = b * b;
         lapse = ( n * sxy - sx * sy) / c2;
         
         // Linear blend. With thresh 0.5 and r 0.2 the result is 0.4 × slope + 0.6 × standard
         // rate. A threshold of 0 always keeps the slope.
         if( r < thresh) // Weak correlation: mix with standard lapse rate
            lapse = r / thresh * lapse + ( thresh - r) / thresh * method.getStandardLapseRate();
      }
         
      return lapse;
   }// getLapseRate

   
   /**
    * Returns the indices of the relevant stations.
    * @param   target  Target location
    * @param   sourceData Station values
    * @return  indidices of relevant stations
    */
   private int[] getRelevantStations( Coordinates3D target, float[] sourceData) {

      int noOfStations = sourceLocation.length;
      double[] dist = new double[ noOfStations];
      double maxDist;
      int maxNumber;
      int stationsUsed;// Number of stations used
      int index;// Index for relevant stations
      
      // Sort all stations
      for( int ii = 0; ii < noOfStations; ii++)
         if( Double.isNaN( sourceData[ ii]))
            dist[ ii] = Double.NaN;
         else
            dist[ ii] = target.distance( sourceLocation[ ii], method.weight3D);
      
      Arrays.sort( dist);
      
      // A maxNoOfStations of 0 means no limit on the number of stations.
      if( method.maxNoOfStations == 0)
         maxNumber = dist.length;
      else
         maxNumber = method.maxNoOfStations;
           
      // Maximum distance
      stationsUsed = 0;
      // Arrays.sort puts NaN distances last, so counting stops at the first station with missing
      // data. A NaN maxDistance never compares greater, so it sets no distance limit.
      for( int ii = 0; ii < dist.length && ! Double.isNaN( dist[ ii]) && stationsUsed < maxNumber; ii++) {
         if( ! ( dist[ ii] > method.maxDistance))
            stationsUsed++;
         else
            break;
      }// for ii
      
      // The cut-off is the distance of the farthest counted station. With none counted it is NaN,
      // and the tests below then select nothing.
      if( stationsUsed > 0)
         maxDist = dist[ stationsUsed - 1];
      else
         maxDist = Double.NaN;

      // Identify stations used for calculation
      double singleDist;
      int[] sourceIndex = new int[ stationsUsed];
      index = 0;
      // Indices are collected in station order, not distance order, into an array sized by the
      // count above; the stations nearer than the cut-off come first, then those at it fill
      // the remaining places.
      for( int pass = 0; pass < 2; pass++)
         for( int ii = 0; ii < noOfStations && index < stationsUsed; ii++) {
         
            singleDist = target.distance( sourceLocation[ ii], method.weight3D);
         
            if( ( pass == 0 ? singleDist < maxDist : singleDist == maxDist) && ! Double.isNaN( sourceData[ ii])) {
               sourceIndex[ index] = ii;
               index++;
            }
         }

      return sourceIndex;
   }// getRelevantStations
   
   
   /**
    * Weighting through inverse distance.
    * @param   target  Target location
    * @param   sourceIndex Source index
    * @return             weights
    */
   private double[] weightingIDW( Coordinates3D target, int[] sourceIndex) {
      
      double[] weight = new double[ sourceLocation.length];
      double distance;
      
      for( int ii = 0; ii < sourceIndex.length; ii++) {
         
         distance = target.distance( sourceLocation[ sourceIndex[ ii]], method.weight3D);
         
         // Weights are 1/distance^order and left unnormalised. Order 2 with distances 2 and 4
         // gives 0.25 and 0.0625, which become 0.8 and 0.2 after division by the sum.
         if( distance > 0)
            weight[ sourceIndex[ ii]] = 1.0 / Math.pow( distance, method.order);
         else {
         // Station on target location
            for( int kk = 0; kk < ii; kk++)
               weight[ sourceIndex[ kk]] = 0.0;
            // A station on the target takes all the weight: earlier weights are cleared and later
            // ones never set.
            weight[ sourceIndex[ ii]] = 1.0;
            return weight;
         }
      }// ii
           
      return weight;
   }// weightingIDW
   
   
   /**
    * Weighting for nearest neighbour.
    * @param   target  Target location
    * @param   sourceIndex Source index
    * @return             weights
    */
   private double[] weightingNearestNeighbour( Coordinates3D target, int[] sourceIndex) {
      double[] weight = new double[ sourceLocation.length];
      // sourceIndex is in station order, so the nearest is searched; the first of equally near
      // ones wins. An empty selection throws ArrayIndexOutOfBoundsException.
      int nearest = sourceIndex[ 0];
      for( int ii = 1; ii < sourceIndex.length; ii++)
         if( target.distance( sourceLocation[ sourceIndex[ ii]], method.weight3D)
               < target.distance( sourceLocation[ nearest], method.weight3D))
            nearest = sourceIndex[ ii];
      weight[ nearest] = 1.0;
      return weight;
   }// weightingNearestNeighbour
   
   
   /**
    * Weighting for average. 1/(number of stations) for all values, except NaN.
    * @param   target  Target location
    * @param   sourceIndex Source index
    * @return             weights
    */
   private double[] weightingAverage( Coordinates3D target, int[] sourceIndex) {
      double[] weight = new double[ sourceLocation.length];
      // With 4 selected stations each gets 0.25.
      for( int ii = 0; ii < sourceIndex.length; ii++)
         weight[ sourceIndex[ ii]] = 1.0 / sourceIndex.length;
      return weight;
   }// weightingAverage

}// class Interpolation
