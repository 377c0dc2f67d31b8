/*
 * Keeps an ordered, mutable list of Point vertices with an integer shape code, a display status,
 * an optional label position and a numeric id, and converts that list to and from JTS geometries
 * and simple WKT text. Vertices are added one at a time, optionally snapped to existing ones, then
 * edited in place by rotate, translate and scale, and read back through accessors that expose the
 * live list. transform and retransform map between image pixel coordinates and world coordinates
 * described by a GridGeometry, flipping the y axis. Ids come from one static counter shared by
 * every instance.
 */
package at.grid.gui;

import at.grid.data.Box2D;
import at.grid.data.grid.GridGeometry;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.ArrayList;

public class BasicGeometry {
    
    /**
     * Shape codes kept in type; toJTS, toWKT and toString choose their output from them, and
     * UNKNOWN yields null, an empty string or "undefined" respectively.
     */
    public static final int UNKNOWN     = 0;
    public static final int POINT       = 1;
    public static final int LINE        = 2;
    public static final int POLYGON     = 3;
    public static final int ARROW       = 4;
    public static final int CIRCLE      = 5;
    public static final int CLOUD      =  6;
    public static final int STAR        = 7;
    public static final int POLYGONFILL = 8;

    /**
     * Status codes; new geometries start at STATUS_ON, and setSelected(false) resets to STATUS_ON
     * even from STATUS_OFF.
     */
    public static final int STATUS_ON   = 1;
    public static final int STATUS_OFF  = 2;
    public static final int STATUS_SEL  = 3;
    
    /**
     * Live vertex list: getPoints, updatePoints and the list constructor share it by reference, so
     * in-place edits by rotate, translate or scale are seen by every holder.
     */
    ArrayList<Point> points;
    
    /**
     * Snap radius for add(Point, true); the comparison is strict, so a vertex exactly this far
     * away is not snapped to.
     */
    double snapdistance = 1;
    int type;
    private Object reference;
    private String label=null;
    private Point labelpoint=null;
    private Point labeloffset = null;
    int status;
    boolean selectable;
    private long id;
    /**
     * Shared counter, so ids follow creation order from 0 unless setId or a cloning copy overrides
     * them.
     */
    private static long nextid = 0;
    private boolean showverteces;
    private float fill=0F, sizeFactor=1F;
    private boolean moveIconWithLabel=false;
    private Point iconPositionDelta = new Point(0,0);
    
    public BasicGeometry(final int type, final boolean selectable) {
        this.points = new ArrayList();
        this.type   = type;
        this.status = STATUS_ON;
        this.selectable = selectable;
        setNextId();
    }

    public BasicGeometry(final int type) {
        this(type,true);
    }

    /**
     * Vertices are copied one by one, but labelpoint and labeloffset are shared objects;
     * reference, fill, showverteces and snapdistance are not copied and keep their defaults. With
     * clone the id is kept, otherwise a fresh one is drawn.
     */
    public BasicGeometry(BasicGeometry geo, boolean clone) {
        this.type = geo.getType();
        this.selectable = geo.isSelectable();
        this.status = geo.getStatus();
        this.label = geo.getLabel();
        this.points = new ArrayList();
        for(Point p: geo.points){
            points.add(new Point(p.x, p.y));
        }
        this.sizeFactor = geo.getSizeFactor();
        if (!clone) {
            setNextId();
        } else {
            this.id = geo.getId();
        }
        this.moveIconWithLabel = geo.moveIconWithLabel;
        this.labeloffset = geo.labeloffset; 
        this.labelpoint  = geo.labelpoint; 
    }
        
    /**
     * Every JTS coordinate becomes a vertex, so a polygon's closing coordinate is stored as a
     * repeated last vertex.
     */
    public BasicGeometry(final Geometry g, final int type){
        this(type);
        for(Coordinate c: g.getCoordinates()){
            points.add(new Point(c.x,c.y));
        }
    }

    /**
     * this(type) first installs an empty list and draws an id; the given list then replaces it
     * without copying.
     */
    public BasicGeometry(final ArrayList<Point> points, final int type) {
        this(type);
        this.points = points;
    }

    /**
     * Takes the current counter value and advances it, so calling it on an existing geometry gives
     * it a new id.
     */
    public final synchronized void setNextId() {
        id = nextid;
        nextid++;
    }
    
    public void setId(long newId) {
        this.id = newId;
    }

    public long getId() {
        return id;
    }
    
    public void setType(final int type) {
        this.type = type;
    }

    public boolean isOfType(int checktype) {
        return type == checktype;
    }
    
    /**
     * Decided by vertex count, not by the type code.
     */
    public boolean isPoint() {
        return points.size() == 1;
    }
    
    public int getType() {
        return this.type;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }
    
    public boolean isSelectable() {
        return this.selectable;
    }
    
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
    
    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label){
        this.label = label;
    }

    /**
     * Both null and the empty string count as no label.
     */
    public boolean hasLabel(){
        return (this.label!=null && !"".equals(this.label));
    }

    public Point getLabelpoint() {
        return this.labelpoint;
    }

    public void setLabelpoint(Point labelpoint) {
        this.labelpoint = labelpoint;
    }
    
    public boolean hasLabelpoint(){
        return this.labelpoint != null;
    }

    public void setLabelOffset(double dx,double dy) {
        this.labeloffset = new Point(dx,dy);
    }
    
    public boolean hasLabelOffset() {
        return (this.labeloffset != null);
    }

    public Point getLabelOffset(){
        return this.labeloffset;
    }

    public void setMoveIconWithLabel(boolean setting) {
        this.moveIconWithLabel = setting;
    }

    public boolean doMoveIconWithLabel() {
        return this.moveIconWithLabel;
    }
    
    public boolean isSelected() {
        return getStatus() == STATUS_SEL;
    }

    public void setSelected() {
        setStatus(STATUS_SEL);
    }

    /**
     * Reports whether the selected state flipped: SEL with false, or any other status with true,
     * gives true. Example: from STATUS_OFF, false returns false yet still sets STATUS_ON.
     */
    public boolean setSelected(final boolean sel) {
        final int s = getStatus();
        boolean changed = (s==STATUS_SEL && !sel) || (s != STATUS_SEL && sel);
        setStatus(sel?STATUS_SEL:STATUS_ON);
        return changed;
    }
    
    public boolean isOff() {
        return getStatus() == STATUS_OFF;
    }
    
    public void setShowVerteces(boolean show) {
        showverteces = show;
    }
    
    public boolean doShowVerteces() {
        return showverteces;
    }

    public float getFill() {
        return fill;
    }

    public void setFill(float fill) {
        this.fill = fill;
    }

    public float getSizeFactor() {
        return sizeFactor;
    }

    public void setSizeFactor(float sizeFactor) {
        this.sizeFactor = sizeFactor;
    }

    /**
     * Shares the other geometry's list rather than copying it.
     */
    public void updatePoints(BasicGeometry g){
        this.points = g.getPoints();
    }
    
    /**
     * NaN seeds are replaced by the first vertex, so an empty list yields a box of four NaN
     * values; values are passed in the order xmin, ymax, xmax, ymin.
     */
    public Box2D getBox(){
        double xmin=Double.NaN, xmax=Double.NaN,ymin=Double.NaN,ymax=Double.NaN;
        for(Point pt: points){
            if(Double.isNaN(xmin) || xmin>pt.x) xmin = pt.x;
            if(Double.isNaN(xmax) || xmax<pt.x) xmax = pt.x;
            if(Double.isNaN(ymin) || ymin>pt.y) ymin = pt.y;
            if(Double.isNaN(ymax) || ymax<pt.y) ymax = pt.y;
        }
        return new Box2D(xmin,ymax,xmax,ymin);
    }
    
    /**
     * Empty geometries and the UNKNOWN code give null. POINT uses only the first vertex; polygons
     * need at least three vertices, since JTS rejects rings with fewer than four coordinates.
     */
    public Geometry toJTS() {
        GeometryFactory fac = new GeometryFactory();
        Geometry result = null;
        
        if (getPoints().isEmpty()) return null;
        
        int counter = 0;
        int countPoints = size();
        // polygons need an extra coordinate to close the ring
        if (isOfType(POLYGON) || isOfType(POLYGONFILL)) countPoints++;
        Coordinate[] coordinates = new Coordinate[countPoints];
        
        for (Point p:getPoints()) {
            coordinates[counter] = new Coordinate(p.x,p.y);
            counter++;
        }
        
        if (isOfType(POINT)) {
            result = fac.createPoint(new Coordinate(points.get(0).x,points.get(0).y));
        } else if (isOfType(LINE) || isOfType(ARROW) || isOfType(CLOUD) || isOfType(STAR) || isOfType(CIRCLE)) {
            result = fac.createLineString(coordinates);
        } else if (isOfType(POLYGON) || isOfType(POLYGONFILL)) {
            // Fills the extra slot with a copy of the first vertex, e.g. three vertices A, B, C
            // become the ring A, B, C, A.
            coordinates[coordinates.length - 1] = new Coordinate(coordinates[0].x,coordinates[0].y);
            result = fac.createPolygon(fac.createLinearRing(coordinates), null);
        }
        
        return result;
    }

    public void setReference(Object ref) {
        reference = ref;
    }

    public Object getReference() {
        return reference;
    }
    
    public BasicGeometry add(Point newpoint) {
        return add(newpoint, false);
    }

    /**
     * Stores a copy, so the caller's Point is not kept. With snap, each existing vertex closer
     * than snapdistance overwrites the coordinates, so when several are in range the last in list
     * order wins. A POINT keeps only the newest vertex.
     */
    public BasicGeometry add(Point newpoint, boolean snap) {
        Point addpoint = new Point(newpoint);
        // snap to an existing vertex of this geometry
        for (Point p : points) {
            if (snap && p.distance(addpoint) < snapdistance) {
                addpoint.x = p.x;
                addpoint.y = p.y;
            }
        }

        if (type == POINT) {
            points.clear();
        }
        points.add(addpoint);

        return this;
    }

    /**
     * Goes through add(Point), so no snapping is applied.
     */
    public BasicGeometry add(double x, double y) {
        add(new Point(x, y));
        return this;
    }
    
    /**
     * Splits on spaces if any are present, otherwise on commas, and uses only the first two
     * tokens: "3 4" and "3,4" both add (3,4), and "1 2 5" drops the 5. Text with neither separator
     * adds nothing; doubled spaces produce an empty token, which parseDouble rejects with
     * NumberFormatException.
     */
    public BasicGeometry add(String newpoint){
        String[] xy=null;
        if(newpoint.contains(" ")){
            xy = newpoint.split(" ");
        }else if(newpoint.contains(",")){
            xy = newpoint.split(",");
        }

        if(xy!=null){
            add(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));        
        }
        return this;
    }

    /**
     * Centre of the bounding box, not the vertex average: (0,0), (10,0), (0,4) gives (5,2). An
     * empty list gives (NaN, NaN).
     */
    public Point getCenterPoint(){
        double xmin=Double.NaN, xmax=Double.NaN,ymin=Double.NaN,ymax=Double.NaN;
        for(Point p: points){
            if(Double.isNaN(xmin) || xmin>p.x) xmin = p.x;
            if(Double.isNaN(xmax) || xmax<p.x) xmax = p.x;
            if(Double.isNaN(ymin) || ymin>p.y) ymin = p.y;
            if(Double.isNaN(ymax) || ymax<p.y) ymax = p.y;
        }
        return new Point((xmax+xmin)/2,(ymax+ymin)/2);
    }

    public int size() {
        return points.size();
    }
    
    /**
     * Leaves type, id, labelpoint and labeloffset untouched.
     */
    public void clear() {
        this.points.clear();
        this.label=null;
    }

    public void removeLast() {
        if (points.size() > 0) {
            points.remove(points.size() - 1);
        }
    }

    public void setSnapdistance(double snapdistance) {
        this.snapdistance = snapdistance;
    }

    public Point getPoint() {
        return size()==0 ? null : points.get(0);
    }

    public ArrayList<Point> getPoints() {
        return points;
    }
    
    /**
     * For polygons JTS reports the perimeter, which includes the closing edge.
     */
    public double getLength() {
        if (points.size() > 1) {
            return toJTS().getLength();
        } else {
            return 0;
        }
    }

    public String toWKT(){
        return toWKT(null);
    }
    
    /**
     * Numbers use Java's default double formatting with no space after the keyword, e.g.
     * LINESTRING(1.0 2.0,3.0 4.0). Polygons repeat the first vertex to close the ring, POINT
     * writes only the first vertex, and UNKNOWN gives an empty string.
     */
    public String toWKT(GridGeometry geometry){
        boolean first=true;
        StringBuilder sb = new StringBuilder();
        ArrayList<Point> coords = getPoints();

        if(type==POINT){
            sb.append("POINT");
            if(size()>0){
                sb.append("(").append(coords.get(0).x).append(" ").append(coords.get(0).y).append(")");
            }else{
                sb.append(" EMPTY");
            }
        }else if(type==LINE || type==ARROW || type==CIRCLE || type==STAR || type==CLOUD){
            sb.append("LINESTRING");
            if(size()>0){
                sb.append("(");
                for(Point p: coords){
                    if(!first)sb.append(",");
                    sb.append(p.x).append(" ").append(p.y);                    
                    first=false;
                }
                sb.append(")");
            }else{
                sb.append(" EMPTY");
            }
        }else if(type==POLYGON || type==POLYGONFILL){
            sb.append("POLYGON");
            if(size()>0){
                sb.append("((");
                for(Point p: coords){
                    if(!first)sb.append(",");
                    sb.append(p.x).append(" ").append(p.y);                    
                    first=false;
                }
                sb.append(",");
                sb.append(coords.get(0).x).append(" ").append(coords.get(0).y);
                sb.append("))");
            }else{
                sb.append(" EMPTY");
            }
        }
        return sb.toString();
    }
    
    /**
     * Starts as POINT, so text that is neither a linestring nor a polygon yields a POINT holding
     * only the last parsed coordinate.
     */
    public static BasicGeometry fromWKT(String wkt) {
        BasicGeometry g = new BasicGeometry(BasicGeometry.POINT);
        fromWKT(g, wkt);
        return g;
    }

    /**
     * Appends to g's existing vertices; null or "null" adds (0,0) instead. The type changes only
     * for linestring and polygon prefixes, so an ARROW written by toWKT comes back as LINE.
     */
    public static BasicGeometry fromWKT(BasicGeometry g, String wkt) {
        if ("null".equals(wkt) || wkt == null) {
            g.add(0, 0);
        } else {
            if (wkt.toLowerCase().trim().startsWith("linestring")) {
                g.setType(BasicGeometry.LINE);
            } else if (wkt.toLowerCase().trim().startsWith("polygon")) {
                g.setType(BasicGeometry.POLYGON);

            }

            // Coordinates are taken between the last "(" and the first ")", which fits one
            // coordinate list such as a single polygon ring; a polygon's closing coordinate is
            // kept as a repeated vertex.
            int idx1 = wkt.lastIndexOf("(") + 1;
            int idx2 = wkt.indexOf(")");

            // A missing bracket on either side raises IllegalArgumentException.
            if (idx1 == 0 || idx2 < 0) {
                throw new IllegalArgumentException("Illegal WKT, format error");
            }

            String coordinates = wkt.substring(idx1, idx2);

            for (String coords : coordinates.split(",")) {
                g.add(coords.trim());
            }
        }
        return g;
    }

    
    /**
     * Pixel to world: x = corner.x + px*cellSizeX, y = corner.y + (imgheight - py)*cellSizeY,
     * flipping y because image rows count downward. Example: corner (100,200), cell size 10,
     * height 50, pixel (3,5) gives (130,650). An imgheight of 0 means the grid's own height. With
     * a null geo the result is an unchanged copy keeping this id.
     */
    public BasicGeometry transform(int imgheight, GridGeometry geo){
        BasicGeometry g;
        if (geo != null) {
            if (imgheight==0) imgheight = geo.getHeight();
            ArrayList<Point> newpoints = new ArrayList();
            for(Point p: points){
                newpoints.add(new Point(geo.getCorner().x + p.x*geo.getCellSizeX(),
                        geo.getCorner().y + (imgheight-p.y)*geo.getCellSizeY()));
            }
            g = new BasicGeometry(newpoints,this.type);
        } else {
            g = new BasicGeometry(this, true);
        }
        // The new geometry drew a fresh id in its constructor; this call replaces it with this id
        // and copies status, selectable and label.
        transform(g, imgheight, geo);
        return g;
    }
    
    /**
     * Does nothing when geo is null; labelpoint and labeloffset are not carried over.
     */
    public void transform(final BasicGeometry g, final int imgheight, final GridGeometry geo) {
        if (geo != null) {
            g.id = this.getId();
            g.setStatus(this.getStatus());
            g.setSelectable(this.isSelectable());
            g.setLabel(this.getLabel());
        }
    }

    
    public BasicGeometry retransform(int imgheight, GridGeometry geo){
        final BasicGeometry g = new BasicGeometry(this,true);
        retransform(g, imgheight, geo);
        return g;
    }
    
    
    /**
     * Inverse of transform, always using geo.getHeight() in place of the passed imgheight:
     * (130,650) with the grid above returns (3,5). The label point is mapped the same way; a null
     * geo leaves g unchanged.
     */
    public void retransform(final BasicGeometry g, int imgheight, GridGeometry geo) {
        if (geo!=null) {
            imgheight = geo.getHeight(); 
            final ArrayList<Point> newpoints = new ArrayList();
            for(Point p: points){
                newpoints.add( new Point((p.x - geo.getCorner().x)/geo.getCellSizeX(),
                        imgheight-(p.y - geo.getCorner().y)/geo.getCellSizeY()));
            }
            g.points = newpoints;
            if (labelpoint!=null) {
                g.labelpoint = new Point((labelpoint.x - geo.getCorner().x)/geo.getCellSizeX(),
                        imgheight-(labelpoint.y - geo.getCorner().y)/geo.getCellSizeY()); 
            }
        }
    }   

    
    public Point getFirstPoint() {
        return getPoint();
    }

    public Point getLastPoint() {
        if (points.isEmpty()) {
            return null;
        } else {
            return points.get(points.size()-1);
        }
    }

    public Point getPointOnLine(final double dist) {
        return getPointOnLine(dist, 0);
    }

    /**
     * Walks the segments, adding their lengths until the running total reaches dist, then steps
     * back from that segment's end by the surplus. Example: (0,0),(10,0) with dist 4 gives total
     * 10, surplus 6, result (4,0). A positive offset then shifts sideways, to (4,-2) for offset 2;
     * zero or negative offsets are ignored. Fewer than two vertices give null.
     */
    public Point getPointOnLine(final double dist, final double offset) {
        double distcount = 0;
        Point lastpoint = null;
        int counter = 0;
        for (Point p: points) {
            if (lastpoint != null) {
                double lastdistance = p.distance(lastpoint);
                distcount += lastdistance;
                // counter equals size-1 only while p is the last vertex, which forces a result on
                // the final segment.
                if (dist <= distcount || counter == points.size()-1) {
                    double dx = lastpoint.x - p.x;
                    double dy = lastpoint.y - p.y;
                    final Point result = new Point(p);
                    // The surplus distcount-dist is negative when dist exceeds the total length,
                    // so the point is extrapolated past the final vertex.
                    result.translate((distcount-dist)*dx/lastdistance,(distcount-dist)*dy/lastdistance);
                    if (offset>0) result.translate(-offset*dy/lastdistance,offset*dx/lastdistance);
                    return result;
                }
            }
            lastpoint = new Point(p.x,p.y);
            counter++;
        }
        return null;        
    }
    
    /**
     * POINT shows its first vertex and other known codes show the vertex count; unknown codes
     * return "undefined" without the id.
     */
    @Override
    public String toString(){
        String id = " [" + getId() + "]";
        switch(type){
            case POINT:     return "POINT" + id + " " + getPoint().toString();
            case LINE:      return "LINESTRING" + id + ", " + points.size() + " points";
            case POLYGON:   return "POLYGON" + id + ", " + points.size() + " points";
            case ARROW:     return "ARROW" + id + ", " + points.size() + " points";
            case CIRCLE:    return "CIRCLE" + id + ", " + points.size() + " points";
            case CLOUD:     return "CLOUD" + id + ", " + points.size() + " points";
            case STAR:      return "STAR" + id + ", " + points.size() + " points";
            case POLYGONFILL:return "POLYGONFILL" + id + ", " + points.size() + " points";
            default:        return "undefined";
        }
    }

    /**
     * Converts each vertex to polar form around (x,y) and adds angle in radians; with y pointing
     * up a positive angle turns counterclockwise, e.g. (1,0) about the origin by pi/2 becomes
     * (0,1). Vertices are changed in place.
     */
    public void rotate(final double x, final double y, final double angle) {
        for (final Point p: points) {
            final double dx = p.x-x;
            final double dy = p.y-y;
            final double r = Math.sqrt(dx*dx+dy*dy);
            final double alpha = Math.atan2(dy,dx);
            p.setX(x+r*Math.cos(alpha+angle));
            p.setY(y+r*Math.sin(alpha+angle));
        }
    }

    /**
     * Shifts every vertex in place, so any list shared through getPoints moves too.
     */
    public void translate(final double dx, final double dy) {
        for (final Point p: points) {
            p.setX(p.getX()+dx);
            p.setY(p.getY()+dy);            
        }
    }
        
    /**
     * Scales about the origin, not the centre: (2,3) with factor 2 becomes (4,6). Returns this for
     * chaining.
     */
    public BasicGeometry scale(final double factor) {
        for (final Point p: points) {
            p.setX(p.getX()*factor);
            p.setY(p.getY()*factor);    
        }
        return this;
    }
}
