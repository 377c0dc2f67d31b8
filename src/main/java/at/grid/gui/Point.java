package at.grid.gui;

/**
 * Point with double coordinates, used for geometry vertices and image positions.
 */
public class Point extends java.awt.geom.Point2D.Double {

    public Point() {
        super();
    }

    public Point(double x, double y) {
        super(x, y);
    }

    public Point(Point p) {
        super(p.x, p.y);
    }

    public Point(java.awt.Point p) {
        super(p.x, p.y);
    }

    /**
     * Moves the point by dx and dy.
     */
    public void translate(double dx, double dy) {
        x += dx;
        y += dy;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }
}
