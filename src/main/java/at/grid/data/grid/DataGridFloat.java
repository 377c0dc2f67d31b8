package at.grid.data.grid;

import at.grid.data.Coordinates2D;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

/**
 * Store as float
 * 
 */
public class DataGridFloat extends AbstractDataGrid {
	/**
	 * The data array that stores the data...
	 */
	protected float[] data;
	
/*--------------------------------------------------------------
  Constructor
--------------------------------------------------------------*/
	public DataGridFloat(GridGeometry newGeo,double initialValue) {
		super();
		// The geometry is copied, so later changes to newGeo do not affect this grid.
		this.geo = new GridGeometry(newGeo);
		this.data = new float[geo.getNoOfCells()];
		initialiseGrid(initialValue);
	}
	
	public DataGridFloat() {
		this(new GridGeometry(),0.0);
	}
	
	/**
	 * Creates a new grid from a file
	 * @param f The file to read...
	 */
	public DataGridFloat(File f) throws FileNotFoundException, 
	IOException, ParseException {
		super();
		load(f);
	}
	
	/**
	 * Creates a new grid from a file
	 * @param id the unique id, a unique name for the grid
	 * @param f The file to read...
	 */
	public DataGridFloat(String id,File f) throws FileNotFoundException, 
	IOException, ParseException {
		this(f);
		// The id is set after load, so anything load assigns to it is overwritten.
		this.setId(id);
	}
	
	/**
	 * The copy constructur
	 */
	public DataGridFloat(DataGridFloat grid) {
		this(grid.getGeometry(),0);
		
		// Raw cells are copied past setValue, so min and max come from the source rather than
		// being rebuilt.
		System.arraycopy(grid.data,0,data,0,grid.getLength());
		min=grid.getMin();
		max=grid.getMax();
		file = grid.file;
	    this.id = null; /* do not copy the ID */
	}
	
	public DataGridFloat(DataGridFloat grid,double iniVal) {
		this(grid.getGeometry(),iniVal);
	}

/*--------------------------------------------------------------
 Access
--------------------------------------------------------------*/
	public void initialise(GridGeometry geo) {
		this.data = new float[geo.getNoOfCells()];	
	}
	
	public double getValue(int index) {
		if (index < 0 || index > data.length) {
			throw new IndexOutOfBoundsException("DataGrid index out of range: "+index);
		}
		return data[index];
	}
	
    public void setValue(int index, double value) {
		if (index < 0 || index > data.length) 
			throw new IndexOutOfBoundsException("DataGrid index out of range: "+index);
		// Narrowed to float, but updateMinMax gets the unnarrowed double, so min and max can
		// differ slightly from what getValue returns.
		data[index] = (float) value;
		updateMinMax(value);
	}
	public int getLength() {
		return data.length;
	}

	public boolean isNaN(int index) {
		// The float cast keeps NaN as NaN, so this matches cells set from Double.NaN.
		return Float.isNaN ((float) getValue(index));
	}

	public boolean isNaN(double value) {
		return Float.isNaN((float)value);
    }
    
    public double getNaN() {
	    // Double.NaN narrows to Float.NaN when stored, so one marker serves both types.
	    return Double.NaN;
    }
    
	 	
	/**
	 * Creates a subset of a grid of the size specified by newGeo and taking the values 
	 * from `gd' at the coordinates given by the new geometry
	 * @param gd the grid to obtain data from. The data grid can have any dataype. Data is
	 *           converted to/from Float automatically
	 * @param newGeo the new geometry
	 */
 	public static DataGridFloat createSubset(AbstractDataGrid gd, GridGeometry newGeo) {
 		DataGridFloat newGd = new DataGridFloat(newGeo,0);
      for (int ii=0;ii<newGd.getLength();ii++)
	      newGd.setValue(ii,gd.getValue(newGd.getGeometry().getCoordinates(ii)));
	  return newGd;
 	}
 	
	/**
	 * Creates a subset of the grid with a subset of the size specified 
	 * by newGeo and taking the values from the new geometry, which is 
	 * included in the original grids geometry
	 * @param newGeo the new geometry which should be smaller...
	 */
 	public DataGridFloat getSubset(GridGeometry newGeo) {
 		return createSubset(this,newGeo);
	}
 	
 	/**
 	 * Applies op to every cell in place and NaN cells stay NaN. An unrecognised op changes
 	 * nothing, and dividing by 0 yields infinities or NaN, not an exception.
 	 */
 	public void calculate(String op,double value) {
 		float f = (float) value;
 		if ("+".equals(op)) {
 			for (int ii=0;ii<data.length;ii++) data[ii]+=f;
 		}
 		else if ("-".equals(op)) {
 			for (int ii=0;ii<data.length;ii++) data[ii]-=f;
 		}
 		else if ("*".equals(op)) {
 			for (int ii=0;ii<data.length;ii++) data[ii]*=f;
 		}
 		else if ("/".equals(op)) {
 			for (int ii=0;ii<data.length;ii++) data[ii]/=f;
 		}
 		// Cells were written directly rather than through setValue, so statistics are refreshed
 		// once at the end.
 		doStatistics();
 	}

 	/**
 	 * Returns this minus ref per cell. Cells of this that fall outside ref keep the initial 0.0.
 	 */
 	public DataGridFloat caldDifference(DataGridFloat ref) {
 		DataGridFloat result = new DataGridFloat(this.getGeometry(),0.0);
 		if (ref==null)
 			throw new IllegalArgumentException("Reference grid is NULL");
 		GridGeometry geo1 = this.getGeometry();
 		
 		// With equal geometries the indices line up, so no coordinate lookup is needed.
 		if (geo1.equals(ref.getGeometry())) {
 			for (int ii=0;ii<data.length;ii++) {
 				result.setValue(ii,getValue(ii)-ref.getValue(ii));
 			}
 		}
 		else {
  		for (int ii=0;ii<data.length;ii++) {
  			Coordinates2D coord = geo1.getCoordinates(ii);
  			// Cells are matched by map coordinates, so ref may have a different extent or cell
  			// size.
  			if (ref.getGeometry().contains(coord.x,coord.y))
  				result.setValue(ii,getValue(ii)-ref.getValue(coord));
 			}
 		}
 		
 		return result;
 	}
}
