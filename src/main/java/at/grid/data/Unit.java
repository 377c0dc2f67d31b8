package at.grid.data;

/**
 *  Unit codes and conversions between units.
 *  <p>
 *
 *  (NOT FULLY implementated: only distance units can be translated.)
 */
public class Unit {
   /** Unit Milimeter */
   public static final int MM = 0;
   /** Unit Centimeter */
   public static final int CM = 1;
   /** Unit Meter */
   public static final int M  = 2;
   /** Unit Kilometer */
   public static final int KM = 3;
   /** Unit Inch */
   public static final int INCH   = 4;
   /** Unit Yard */
   public static final int YARD   = 5;
   /**
    * Highest distance code. Codes 0 to DISTANCE_MAX index toMeter directly.
    */
   private static final int DISTANCE_MAX = 5;

   // 1 foot = 12 inches
   // 1 yard = 3 feet
   // 1 yard = 0.9144 meters
   // 1 inch = 25.4 mm
   // 1 mile = 1760 yards
   // 1 meter = 1.0936133 yards
   // Number of units per meter, indexed by the distance unit code
   private static final double[] toMeter =
      { 1000.,    100.,    1.,   0.001,   39.37007874015748, 1.0936133};
   /** Undefined unit or error */
   public static final int UNKNOWN  = 0;
   // Unit types
   /** Unit type distance */
   public static final int DISTANCE = 1;
   /** Unit type area */
   public static final int AREA     = 2;
   /** Unit type cubic volume */
   public static final int VOLUME   = 3;

   /** Protected constructor to prohibit deliberate creation */
   protected Unit() {
   }


   /**
    *  Translate from inch to mm
    *
    *  @param inch The coefficient in inch
    *  @return The corresponding coeffcient in millimeter
    */
   public static double inch2mm(double inch) {
      // Exactly 25.4 mm per inch, e.g. 2 in gives 50.8 mm.
      return inch * 25.4;
   }


   /**
    *  Translate from centimeter to inch
    *
    *  @param cm The coefficient in centimeter
    *  @return The corresponding coeffcient in inch
    */
   public static double cm2inch(double cm) {
      // 2.54 cm per inch, e.g. 5.08 cm gives 2 in.
      return cm / 2.54;
   }

   /**
    * Translate the given number of units from source unit to destination unit.
    *
    * @param fromUnit
    *       The unit code of the current unit of the number (numerator).
    *
    * @param toUnit
    *       The unit code of the assigned unit of the number (denominator).
    *
    * @param value
    *       The number to translate.
    *
    * @return
    *       The translated number
    *       (NaN for area and volume units)
    *
    * @exception IllegalArgumentException
    *          If the units are of different or unknown type or undefined.
    *
    * @see #getType(int) getType(int)
    */
   public static double translate(int fromUnit, int toUnit, double value) {
      // NaN stays the result for area and volume, which have no conversion.
      double result = Double.NaN;
      // Units to translate to and from must be of same type
      if (getType(fromUnit) != getType(toUnit)) {
         // Mixing types, e.g. a distance with a volume, is rejected before any lookup.
         throw new IllegalArgumentException("Units to translate are not of same type");
      }

      switch (getType(fromUnit)) {
         case Unit.DISTANCE :
            {
               // Translating is simple, because we simply have to check for index validity
               // before definitely calculating
               if ((fromUnit > Unit.DISTANCE_MAX) || (toUnit > Unit.DISTANCE_MAX)) {
                  throw new IllegalArgumentException("Unkown unit definition");
               }
               result = value / toMeter[fromUnit] * toMeter[toUnit];
               break;
            }

         case Unit.AREA : {
            break;
         }

         case Unit.VOLUME : {
            break;
         }

         default :
            throw new IllegalArgumentException("Unkown unit type");
      }
      return result;
   }


   /**
    * Get the type of the given unit code.
    *
    * @param unit
    *       The unit code of the unit to get the type of.
    *
    * @return
    *       The corresponding unit type.
    *       0 means the type of the regarded unit could not be calculated.
    */
   public static int getType(int unit) {
      if (unit < 100) {
         return Unit.DISTANCE;
      }
      if (unit < 200) {
         return Unit.AREA;
      }
      if (unit < 300) {
         return Unit.VOLUME;
      }
      // Code ranges: below 100 distance, 100 to 199 area, 200 to 299 volume; 300 and above are
      // unknown.
      return Unit.UNKNOWN;
   }


}
