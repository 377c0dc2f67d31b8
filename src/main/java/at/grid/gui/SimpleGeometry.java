/*
 * Adds per-state drawing styles and screen conversion to the inherited geometry. Three circle
 * displays hold the normal, selected (yellow) and off (gray) styles, and the status field picks
 * which one getDisplay and getPointMarker use. Point lists convert to screen coordinates through
 * an ImagePanel, and transform maps pixel points to grid coordinates. The add and scale overrides
 * return this typed as SimpleGeometry, so calls can be chained.
 */
package at.grid.gui;

import at.grid.data.grid.GridGeometry;

import com.vividsolutions.jts.geom.Geometry;

import java.awt.Color;
import java.util.ArrayList;

public class SimpleGeometry extends BasicGeometry
{


 
  private GeometryDisplay display=new GeometryDisplay(GeometryDisplay.CIRCLE,this);
  private GeometryDisplay displaySel=new GeometryDisplay(GeometryDisplay.CIRCLE,this).setColor(Color.YELLOW);
  private GeometryDisplay displayOff=new GeometryDisplay(GeometryDisplay.CIRCLE,this).setColor(Color.GRAY);
 
  
  public SimpleGeometry(int type, boolean selectable)
  {
    super(type,selectable);
  }
  
  public SimpleGeometry(int type)
  {
    this(type,true);
  }
  
  public SimpleGeometry(SimpleGeometry geo,boolean clone)
  {
   super(geo,clone); 
   // Each of geo's three displays is handed to setDisplay on this object's own display for the
   // same state.
   setDisplay(geo.getDisplayStandard(), geo.getDisplaySel(), geo.getDisplayOff());
  }
  public SimpleGeometry(Geometry g,int type)
  {
    super(g,type);
  }
  
  public SimpleGeometry(java.util.ArrayList<Point> points, int type)
  {
    this(type);
    // The given list is kept as is, not copied, so later changes to it change this geometry.
    this.points=points;
  }
  
  
  
  
  public GeometryDisplay getDisplay()
  {
    if (status==STATUS_OFF)
      return displayOff;
    else if (status==STATUS_SEL)
      return displaySel;
    else return display;
  }
  
  public GeometryDisplay getDisplayStandard()
  {
    return display;
  }
  
  public GeometryDisplay getDisplaySel()
  {
    return displaySel;
  }
  
  public GeometryDisplay getDisplayOff()
  {
    return displayOff;
  }
  
  
  
  /**
   * Looks only at the current state's display, so in the off or selected state it can report false
   * while getPointMarker falls back to the standard marker.
   */
  public boolean hasPointMarker()
  {
    return getDisplay().pointmarker!=null;
  }
  
  /**
   * Gibt ein Icon zurück, das zum Markieren eines Punktes benutzt werden kann
   */
  public java.awt.Image getPointMarker()
  {
    // The off and selected states fall back to the standard marker when their own marker is null;
    // the normal state has no fallback.
    if (status==STATUS_OFF)
      return displayOff.pointmarker==null?display.pointmarker:displayOff.pointmarker;
    else if (status==STATUS_SEL)
      return displaySel.pointmarker==null?display.pointmarker:displaySel.pointmarker;
    else return display.pointmarker;
  }

  public void setPointMarker(java.awt.Image icon)
  {
    this.display.setPointmarker(icon);
    displaySel.setPointmarker(icon);
    displayOff.setPointmarker(icon);
  }
  
  public void setPointMarker(java.awt.Image icon, java.awt.Image icon_off, java.awt.Image icon_sel)
  {
    this.display.setPointmarker(icon);
    displaySel.setPointmarker(icon_sel);
    displayOff.setPointmarker(icon_off);
  }
  
  
  
  /**
   * 
   *@param panel
   *@return Punkte in Bildschirmkoordinaten, direkt zum Zeichnen verwendbar (Graphics2D...)
   */
  public int[][] getAsArray(ImagePanel panel)
  {
    // Row 0 holds x and row 1 holds y. The casts truncate toward zero, so a screen point (12.7,
    // -3.4) gives 12 and -3. A geometry with no points yields a 2 by 0 array.
    int[][] result=new int[2][points.size()];
    for (int ii=0; ii<points.size(); ii++)
    {
      Point p=points.get(ii);
      Point ps=panel.image2screen(p.x,p.y);
      
      
      
      result[0][ii]=(int)ps.x;
      result[1][ii]=(int)ps.y;
    }
    
    return result;
  }
  
  
  public Point getPoint(ImagePanel panel)
  {
    // Only the first point is used. The result keeps its type, but its coordinates are cut to
    // whole numbers, and null comes back when there are no points.
    if (size()>0)
    {
      Point p=points.get(0);
      Point ps=panel.image2screen(p.x,p.y);
    
      ps.x=(int)ps.x;
      ps.y=(int)ps.y;
      return ps;
    }
    else return null;
  }
  
  public Point getCenterPoint(ImagePanel panel)
  {
    Point pc=getCenterPoint();
    // Unlike getPoint, the converted centre point is not truncated.
    return panel.image2screen(pc.x,pc.y);
  }
  
  
  private void setDisplay(GeometryDisplay displayStandard, GeometryDisplay displaySel, GeometryDisplay displayOff)
  {
    this.display.setDisplay(displayStandard);
    this.displaySel.setDisplay(displaySel);
    this.displayOff.setDisplay(displayOff);
  }
  
  
  @Override
  public SimpleGeometry retransform(int imgheight, GridGeometry geo)
  {
    // The inherited retransform works on a copy, which leaves this geometry unchanged.
    SimpleGeometry g=new SimpleGeometry(this,true);
    retransform(g,imgheight,geo);
    return g;
  }
  
  @Override
  public SimpleGeometry transform(int imgheight, GridGeometry geo)
  {
    SimpleGeometry g;
    
    if (geo!=null)
    {
      // A height of 0 means the grid's own height is used for the y flip.
      if (imgheight==0)
         imgheight=geo.getHeight();
      
      ArrayList<Point> newpoints = new ArrayList<Point>();
      for (Point p : points)
      {
        // y is flipped because image rows count downward. With corner (1000, 2000), cell size 10
        // and height 100, pixel (5, 20) becomes (1000+5*10, 2000+(100-20)*10) = (1050, 2800).
        newpoints.add(new Point(geo.getCorner().x + p.x * geo.getCellSizeX(), geo.getCorner().y + (imgheight - p.y) * geo.getCellSizeY()));
      }
      // This geometry is built from the type alone, so the display styles are not carried over,
      // unlike the copy made when geo is null.
      g = new SimpleGeometry(newpoints, type);
    }
    else
      g = new SimpleGeometry(this, true);
    
    transform(g,imgheight,geo);
    return g;
  }
  
  public static SimpleGeometry fromWKT(String wkt)
  {
    // The geometry starts as a POINT before the inherited fromWKT reads the text into it.
    SimpleGeometry g=new SimpleGeometry(POINT);
    fromWKT(g,wkt);
    return g;
  }

/**
 * These overrides only narrow the return type; the work stays in the superclass.
 */
@Override
public SimpleGeometry add(String newpoint) {
	super.add(newpoint);
	return this;
}

@Override
public SimpleGeometry add(double x, double y) {
	super.add(x, y);
	return this;
}

@Override
public SimpleGeometry add(Point newpoint, boolean snap) {
	super.add(newpoint, snap);
	return this;
}

@Override
public SimpleGeometry add(Point newpoint) {
	super.add(newpoint);
	return this;
}

@Override
public SimpleGeometry scale(double factor) {
	super.scale(factor);
	return this;
}
  
}
