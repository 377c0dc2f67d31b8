package at.grid.gridmap.util;

/**
 * Helper class to calculate with boundingbox coordinates
 */
public class MapExtent {
	
	/**
	 * An extent is valid when xmin <= xmax and ymin <= ymax; equal bounds count as valid. Fields
	 * are set only by the constructors.
	 */
	private double xmin;
	private double xmax;
	private double ymin;
	private double ymax;

	private boolean valid;

	/**
	 * Constructor with all four coordinates
	 * @param xmin - double, xmin of bbox
	 * @param xmax - double, xmax of bbox
	 * @param ymin - double, ymin of bbox
	 * @param ymax - double, ymax of bbox
	 */
	public MapExtent(double xmin, double xmax, double ymin, double ymax) {
		this.xmin = xmin;
		this.xmax = xmax;
		this.ymin = ymin;
		this.ymax = ymax;
		valid = checkValidity();
	}

	/**
	 * Constructor with four coordinates as String-Objects
	 * @param xmin - String, xmin of bbox
	 * @param xmax - String, xmax of bbox
	 * @param ymin - String, ymin of bbox
	 * @param ymax - String, ymax of bbox
	 */
	public MapExtent(String xmin, String xmax, String ymin, String ymax) {
		try {
			this.xmin = Double.parseDouble(xmin);
			this.xmax = Double.parseDouble(xmax);
			this.ymin = Double.parseDouble(ymin);
			this.ymax = Double.parseDouble(ymax);
			valid = checkValidity();
		} catch (Exception e) {
			valid = false;
		}
	}

	/**
	 * Constructor with XMIN, XMAX, YMIN and WIDTH; HEIGHT,
	 * ymax is derived from the ratio height/width
	 * @param xmin - double, xmin of bbox
	 * @param xmax - double, xmax of bbox
	 * @param ymin - double, ymin of bbox
	 * @param width - double, width of the map
	 * @param height - double, height of the map
	 */
	public MapExtent(double xmin, double xmax, double ymin, double width, double height) {
		this.xmin = xmin;
		this.xmax = xmax;
		this.ymin = ymin;
		// Derives ymax so the box has the map's aspect ratio, e.g. x 0..600 with width 600 and
		// height 400 gives ymax = ymin + 400.
		ymax = this.ymin + height / width * (this.xmax - this.xmin);
		valid = checkValidity();
	}
	
	/**
	 * Checks validity of the coordinates
	 * @return boolean - validity
	 */
	private boolean checkValidity() {
		if (xmin > xmax) return false;
		if (ymin > ymax) return false;
		return true;
	}
	
	/**
	 * Validity of coordinates are checked with initializing the object, 
	 * the result of the validity check is available via this methods
	 * @return boolean - validity of coordinates
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * Generates a Linestring from the lower left and upper right corners of the bbox
	 * @param srid the SRID the toSqlBbox should contain
	 * @return String containing the SQL geometry expression
	 */
	public String toSqlBbox(int srid) {
		// Doubles are concatenated with Double.toString, which writes values of 10^7 or more in
		// exponent form, e.g. 1.0E7.
		return
		"GeometryFromText('Linestring("+xmin+" "+ymin+","+xmax+" "+ymax+")','" 
		+ srid + "')";
	}

	/**
	 * Formats the coordinates of the bbox for CGI parameters
	 * @return String the string with the coordinates
	 */
	public String toCGI() {
		// Order is xmin, xmax, ymin, ymax, joined by '+'.
		return xmin + "+" + xmax + "+" + ymin + "+" + ymax;
	}	

	/**
	 * getter-Method for xmin coordinate of the MapExtent
	 * @return xmin
	 */
	public double getXmin() {
		return xmin;
	}

	/**
	 * getter-Method for xmax coordinate of the MapExtent
	 * @return xmax
	 */
	public double getXmax() {
		return xmax;
	}

	/**
	 * getter-Method for ymin coordinate of the MapExtent
	 * @return ymin
	 */
	public double getYmin() {
		return ymin;
	}

	/**
	 * getter-Method for ymax coordinate of the MapExtent
	 * @return ymax
	 */
	public double getYmax() {
		return ymax;
	}
}
