package at.grid.data;

/**
 * Definition of a point in the 2D XY coordinate system.
 */
public class Coordinates2D {

	/** X-coordinate */
	public double x;

	/** Y-coordinate */
	public double y;

	/** optional name of the point */
	public String label;

	/** Constructor: point at the origin */
	public Coordinates2D() {
		this(0.0, 0.0);
	}

	/** Constructor
	 * @param setX X-coordinate
	 * @param setY Y-coordinate
	 */
	public Coordinates2D(double setX, double setY) {
		this.x = setX;
		this.y = setY;
	}

	/** Constructor
	 * @param co 2D coordinates to copy, label included
	 */
	public Coordinates2D(Coordinates2D co) {
		this(co.x, co.y);
		this.label = co.label;
	}

	/** get Euclidian L2-distance to another point
	 * @param co coordinates of second point
	 * @return L2-distance
	 */
	public double distance(Coordinates2D co) {
		return Math.sqrt((x - co.x) * (x - co.x) + (y - co.y) * (y - co.y));
	}

	/** Check two 2D coordinates for equality
	 * @param co Coordinates2D to compare
	 * @return true, if coordinates are exactly the same, false else
	 */
	public boolean equals(Coordinates2D co) {
		return (x == co.x && y == co.y);
	}
}
