package at.grid.data.grid;

import at.grid.data.Coordinates2D;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * A regular grid of width x height cells. Indices are row-major with row 0 at the top, while map y
 * grows upward from the lower-left corner.
 */
public class GridGeometry {
	/**
	 * Positions in a 3x3 neighbourhood in reading order, with 4 as the centre; getDistance relies
	 * on these values.
	 */
	static final int NORTHWEST	= 0;
	static final int NORTH		= 1;
	static final int NORTHEAST	= 2;
	static final int WEST		= 3;
	static final int NODIR 		= 4;
	static final int EAST		= 5;
	static final int SOUTHWEST	= 6;
	static final int SOUTH		= 7;
	static final int SOUTHEAST 	= 8;
	
	private int width;
	private int height;
	private Coordinates2D corner;
	private double cellSizeX;
	private double cellSizeY;
	
/*--------------------------------------------------------------
  Constructor
--------------------------------------------------------------*/
	/**
	 * create a new GridGeometry. The size of all cells in the grid is set to `size'
	 * @param width Number of cells in x-direction
	 * @param height Number of cells in y-direction
	 * @param corner the coordinates of the lower left corner
	 * @param size cell size in all directions
	 */
	public GridGeometry(int width,int height,Coordinates2D corner,double size) {
		super();
		this.width=width;
		this.height=height;
		this.corner=new Coordinates2D(corner); 
		this.cellSizeX=size;
		this.cellSizeY=size;
	}
	
	public GridGeometry(int width,int height,Coordinates2D corner,double sizex,double sizey) {
		super();
		this.width=width;
		this.height=height;
		this.corner=new Coordinates2D(corner); 
		this.cellSizeX=sizex;
		this.cellSizeY=sizey;
	}
	
	
	/**
	 * create a new GridGeometry based on another geometry
	 * @param geo the geometry that should be copied
	 */
	public GridGeometry(GridGeometry geo) {
		super();
		width=geo.getWidth();
		height=geo.getHeight();
		corner=new Coordinates2D(geo.getCorner()); 
		cellSizeX=geo.getCellSizeX();
		cellSizeY=geo.getCellSizeY();
	}
	
	/**
	 * create a new empty GridGeometry
	 * The size of all cells is set to 1.0.
	 */
	public GridGeometry() {
		width=1;
		height=1;
		corner=new Coordinates2D(0.0,0.0); 
		cellSizeX=1.0;
		cellSizeY=1.0;
	}
	
	/**
	 * creates a new grid geometry from an ESRI world file and the grid width and height
	 * @param worldfile the worldfile
	 * @param width width of the grid in pixel
	 * @param height height of the grid in pixel
	 */
	public GridGeometry(File worldfile,int width,int height) 
		throws FileNotFoundException, IOException {
		// A null or missing file gives the default corner and cell size rather than an error.
		if (worldfile != null && worldfile.isFile()) {
			readWorldfile(new BufferedReader(new FileReader(worldfile)),width,height);
		}
		else {
			this.width=width;
			this.height=height;
			corner=new Coordinates2D(0.0,0.0); 
			cellSizeX=1.0;
			cellSizeY=1.0;
		}
	}
	
	public GridGeometry(String worldfile,int width,int height) 
	throws FileNotFoundException, IOException {
		// The string holds the world file's contents, not a path.
		this.readWorldfile(new BufferedReader(new StringReader(worldfile)),width,height);
	}
	
	private void readWorldfile(BufferedReader br, int width, int height) 
		throws IOException {
		
		String ln = br.readLine();
		double dx = Double.parseDouble(ln);
		// Rotation terms are skipped, so the grid is always treated as axis-aligned.
		br.readLine(); 	// d(YROT)
		br.readLine(); 	// d(XROT)
		ln = br.readLine();
		double dy = Double.parseDouble(ln);
		ln = br.readLine();
		double xcorner = Double.parseDouble(ln);
		ln = br.readLine();
		// The world file gives the centre of the upper left pixel and dy is normally negative, so
		// this moves down by height-1 rows to the centre of the lower left cell. For example
		// 1000 + 49 * -10 = 510.
		double ycorner = Double.parseDouble(ln)+(height-1)*dy;
		br.close();
			
	    
		this.width=width;
		this.height=height;
		this.corner=new Coordinates2D(xcorner,ycorner); 
		// Sizes are kept as magnitudes; direction comes from the row order instead.
		this.cellSizeX=Math.abs(dx);
		this.cellSizeY=Math.abs(dy);
	}
	
	/**
	 * set all parameters of the grid geometry
	 * @param width Number of cells in x-direction
	 * @param height Number of cells in y-direction
	 * @param corner the coordinates of the lower left corner
	 * @param size cell size in all directions
	 */
	public void setGeometry(int width,int height,Coordinates2D corner,double size) {
		this.width=width;
		this.height=height;
		this.cellSizeX=size;
		this.cellSizeY=size;
		this.corner=new Coordinates2D(corner); 
	}
	
	public void setGeometry(int width,int height,Coordinates2D corner,double sizex,double sizey) {
		this.width=width;
		this.height=height;
		this.cellSizeX=sizex;
		this.cellSizeY=sizey;
		this.corner=new Coordinates2D(corner); 
	}
	
	/**
	 * Sets the geometry values by copying from another GridGeometry
	 * @param geo the geometry that should be copied
	 */
	public void setGeometry(GridGeometry geo) {
		width=geo.getWidth();
		height=geo.getHeight();
		cellSizeX=geo.getCellSizeX();
		cellSizeY=geo.getCellSizeY();
		corner=new Coordinates2D(geo.getCorner()); 
	}
	
	/**
	 * This overloads rather than overrides Object.equals, so equals(Object) and hash-based
	 * collections still compare identity. Cell sizes are compared exactly.
	 */
	public boolean equals(GridGeometry geo) {
		return ((geo.getCorner().equals(corner))
					&& geo.getWidth()==width 
					&& geo.getHeight()==height
					&& geo.getCellSizeX()==cellSizeX
					&& geo.getCellSizeY()==cellSizeY);
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("Grid geometry:");
		s.append("\n  Corner X    = "+corner.x);
		s.append("\n         Y    = "+corner.y);
		s.append("\n  Cell size X = "+cellSizeX);
		s.append("\n            Y = "+cellSizeY);
		s.append("\n  Grid width  = "+width);
		s.append("\n       height = "+height);
		return s.toString();
	}
	
	public String toPropertiesString() {
		StringBuffer s = new StringBuffer();
		s.append("x0="+corner.x);
		s.append("\ny0="+corner.y);
		s.append("\ndx="+cellSizeX);
		s.append("\ndy="+cellSizeY);
		s.append("\nwidth="+width);
		s.append("\nheight="+height);
		return s.toString();
	}
	
/*--------------------------------------------------------------
 Access
--------------------------------------------------------------*/
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public Coordinates2D getCorner() {
		// This returns the live corner, not a copy; changing it moves this geometry.
		return corner;
	}
	
	/**
	 * Gives the size of a grid cell. If the cells are not squared, the x-value is returned
	 */
	public double getCellSize() {
		return cellSizeX;
	}
	
	/**
	 * x - size of a grid cell.
	 */
	public double getCellSizeX() {
		return cellSizeX;
	}

	/**
	 * y - size of a grid cell.
	 */
	public double getCellSizeY() {
		return cellSizeY;
	}

	public int getNoOfCells() {
		// The cell count is an int, so width*height must stay below 2^31.
		return (width*height);
	}
	
	public int getIndex(int x,int y) {
		// For example width 10 and (3,2) give 23.
		if (x >= 0 && x < width
			&& y >= 0 && y < height)
			return x+y*width;
		else
			throw new IllegalArgumentException("Coordinates out of range: "+x+"/"+y);
	}
	
	public int getIndex(double x,double y) {
		// Rounds to the nearest cell; deltaY counts up from the bottom, so the row is flipped.
		// With corner (0,0), size 10 and height 5, point (21,4) gives column 2, row 4.
		int deltaX = (int) Math.round((x-corner.x)/cellSizeX);
		int deltaY = (int) Math.round((y-corner.y)/cellSizeY);
		return getIndex(deltaX,height-deltaY-1);
	}
	
	public int getX(int index) {
		// Inverse of getIndex(int,int): 23 with width 10 gives x 3.
		int y=index/width;
		int x=index-width*y;
		return x;
	}
	
	public int getY(int index) {
		int y=index/width;
		return y;
	}

	public Point getPoint(int idx) {
		return new Point(getX (idx),getY (idx));
	}

	/* returns the distance to the center of the grid cell in the given direction */
	
	public double getDistance(int direction) {
		// The diagonals and any unrecognised direction get the diagonal length, for example sizes
		// 3 and 4 give 5.
		if (direction == NODIR) return 0.0;
		switch (direction) {
			case NORTH :
			case SOUTH :
					return getCellSizeY();
			case WEST :
			case EAST :
					return getCellSizeX();
			default: return Math.sqrt(getCellSizeX()*getCellSizeX()+getCellSizeY()*getCellSizeY());
		}
	}

	public double getDistance(int index1, int index2) {
		return getCoordinates(index1).distance(getCoordinates(index2));
	}

	public int[] getSample(int x,int y,int w,int h) {
		int[] result = new int[w*h];
		int index=0;
		// Reading order, row by row, as the direction constants above: w=h=2 gives (x,y),
		// (x+1,y), (x,y+1), (x+1,y+1). Any cell outside the grid throws.
		for (int yy=y;yy<y+h;yy++)
			for (int xx=x;xx<x+w;xx++) {
				result[index] = getIndex(xx,yy);
				index++;
			}
		return result;
	}
	
	public int[] getSample(int idx,int w,int h) {
		int[] result = new int[w*h];
		// The window is centred on idx for odd sizes. An even w leans right: w=4 covers x-1..x+2.
		// Cells outside the grid become -1 instead of throwing.
		int dw = (w-1)/2;
		int dh = (h-1)/2;
		int x=getX(idx);
		int y=getY(idx);
		int index=0;
		for (int yy=y-dh;yy<y-dh+h;yy++)
			for (int xx=x-dw;xx<x-dw+w;xx++) {
				if (xx >=0 && xx < width && yy>= 0 && yy < height)
					result[index] = getIndex(xx,yy);
				else
					result[index] = -1;
				index++;
			}
		return result;
	}
	
	
	public Coordinates2D getCoordinates(int x, int y) {
		// Row 0 maps to the top, height-1 to corner.y.
		return new Coordinates2D(corner.x+x*cellSizeX,corner.y+(height-y-1)*cellSizeY);
	}

	public Coordinates2D getCoordinates(int index) {
		int y=index/width;
		int x=index-width*y;
		return this.getCoordinates(x,y);
	}
	
	public boolean contains(double x,double y) {
		// Uses the same rounding as getIndex(double,double), so it is true exactly when that call
		// would not throw.
		int xx = (int) Math.round((x-corner.x)/cellSizeX);
		int yy = (int) Math.round((y-corner.y)/cellSizeY);
		if (xx < 0 || xx >= width
				|| yy < 0 || yy >= height)
				return false;
		else
			return true;
	}
}
