package at.grid.data;

/**
 * Definition of a point in the 3D XYZ coordinate system.
 */
public class Coordinates3D extends Coordinates2D {

	/** Z-coordinate */
	public double z;

	/** Constructor: Z-coordinate defaults to 0 */
	public Coordinates3D() {
		this.z = 0;
	}

	/** Constructor
	 * @param setX X-coordinate
	 * @param setY Y-coordinate
	 * @param setZ Z-coordinate
	 */
	public Coordinates3D(double setX, double setY, double setZ) {
		super(setX, setY);
		this.z = setZ;
	}

	/** Constructor: Z-coordinate defaults to 0 */
	public Coordinates3D(Coordinates2D co) {
		super(co);
		this.z = 0;
	}

	/** Constructor
	 * @param co 2D coordinates the remaining Z value has to be added
	 * @param setZ Z-coordinate
	 */
	public Coordinates3D(Coordinates2D co, double setZ) {
		super(co);
		this.z = setZ;
	}

	/** Constructor
	 * @param co 3D coordinates to create a new object
	 */
	public Coordinates3D(Coordinates3D co) {
		// Only x, y and z are copied here; label keeps whatever the implicit Coordinates2D() sets.
		this.x = co.x;
		this.y = co.y;
		this.z = co.z;
	}

	/** get Z coordinate */
	public double getZ() {
		return z;
	}

	/** set coordinates of a 3D point
	 * @param newX new X-Position
	 * @param newY new Y-Position
	 * @param newZ new Z-Position
	 */
	public void setLocation(double newX, double newY, double newZ) {
		this.x = newX;
		this.y = newY;
		this.z = newZ;
	}

	/** set coordinates of a 3D point
	 * @param co coordinates of the 3D point
	 */
	public void setLocation(Coordinates3D co) {
		this.x = co.x;
		this.y = co.y;
		this.z = co.z;
	}

	/** move a 3D point to a new absolute position
	 * @param newX new X-Position
	 * @param newY new Y-Position
	 * @param newZ new Z-Position
	 */
	public void moveTo(double newX, double newY, double newZ) {
		this.x = newX;
		this.y = newY;
		this.z = newZ;
	}

	/** move a 3D point relative to the actual position
	 * @param dx relative coordinate change in x-direction
	 * @param dy relative coordinate change in y-direction
	 * @param dz relative coordinate change in z-direction
	 */
	public void translate(double dx, double dy, double dz) {
		this.x += dx;
		this.y += dy;
		this.z += dz;
	}

	/** get Euclidian L2-distance to another point
	 * @param co coordinates of second point
	 * @return L2-distance
	 */
	public double distance(Coordinates3D co) {
		return distance(co.x, co.y, co.z, 1.0);
	}

	/**
	 * weightZ scales the squared z difference; 0 ignores height entirely.
	 */
	public double distance(Coordinates3D co, double weightZ) {
		return distance(co.x, co.y, co.z, weightZ);
	}

	
	/** get Euclidian L2-distance to another point
	 * @param px X-coordinate of second point
	 * @param py Y-coordinate of second point
	 * @param pz Z-coordinate of second point
	 * @return L2-distance
	 */
	public double distance(double px, double py, double pz) {
		return distance(px, py, pz, 1.0);
	}

	/** get Euclidian L2-distance to another point, ignoring Z
	 * @param co coordinates of second point
	 * @return L2-distance
	 */
	public double distance2D(Coordinates2D co) {
		// With weight 0 the z term vanishes, so the 0.0 passed for pz has no effect.
		return distance(co.x, co.y, 0.0, 0.0);
	}
	
	/** get Euclidian L2-distance to another point, ignoring Z
	 * @param px X-coordinate of second point
	 * @param py Y-coordinate of second point
	 * @return L2-distance
	 */
	public double distance2D(double px, double py) {
		return distance(px, py, 0.0, 0.0);
	}
	
	/** get Euclidian L2-distance to a given point
	 * @param px X-coordinate of second point
	 * @param py Y-coordinate of second point
	 * @param pz Z-coordinate of second point
   * @param weightZ weighting factor for Z coordinate
	 * @return L2-distance
	 */
	public double distance(double px, double py, double pz, double weightZ) {
		// From (0,0,0) to (3,4,12), weight 1 gives sqrt(9+16+144) = 13 and weight 0 gives 5.
		return Math.sqrt(
				(this.x - px) * (this.x - px) +
				(this.y - py) * (this.y - py) +
				weightZ * (this.z - pz) * (this.z - pz));
	}

	/** String representation for debugging
	 */
	@Override
	public String toString() {
		// A label is followed by one space; without a label the string starts with a single space.
		return (this.label != null ? this.label+" " : " ") + "X="+this.x+", Y="+this.y+", Z="+this.z;
	}
	
	/** Check two 3D coordinates for equality
	 * @param co Coordinates3D to compare
	 * @return true, if coordinates are exactly the same, false else
	 */
	public boolean equals(Coordinates3D co) {
		// This overloads rather than overrides Object.equals, so collections and calls through an
		// Object reference do not use it. Comparison is exact, so NaN is never equal.
		return (x == co.x && y == co.y && z == co.z);
	}

}
