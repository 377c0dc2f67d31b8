/*
 * Holds an axis-aligned rectangle as two corner points and derives its width and height from their
 * coordinates.
 */
package at.grid.data;

public class Box2D {
  Coordinates2D upperLeft;
  Coordinates2D lowerRight;

  public Box2D(Coordinates2D upperLeft, Coordinates2D lowerRight) {
    this.upperLeft = upperLeft;
    this.lowerRight = lowerRight;
  }

  public Box2D(double x1, double y1, double x2, double y2) {
    upperLeft = new Coordinates2D (x1, y1);
    lowerRight = new Coordinates2D (x2, y2);
  }
  
  
  public Coordinates2D getUpperLeft() {
    return this.upperLeft;
  }

  public void setUpperLeft(Coordinates2D upperLeft) {
    this.upperLeft = upperLeft;
  }

  public Coordinates2D getLowerRight() {
    return this.lowerRight;
  }

  public void setLowerRight(Coordinates2D lowerRight) {
    this.lowerRight = lowerRight;
  }

  public double getWidth() {
    return lowerRight.x - upperLeft.x;
  }
  
  public double getHeight() {
    // Height is positive when y grows upward: corners (0,10) and (5,2) give width 5 and height 8.
    return upperLeft.y - lowerRight.y; 
  }
}
