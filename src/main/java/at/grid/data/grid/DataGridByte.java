package at.grid.data.grid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

/**
 * Store as byte, where
 *      -128 is NO_DATA
 * 
 */
public class DataGridByte extends AbstractDataGrid {
	/**
	 * The data array that stores the data...
	 */
	protected byte[] data;
	
/*--------------------------------------------------------------
  Constructor
--------------------------------------------------------------*/
	public DataGridByte(GridGeometry newGeo,double initialValue) {
		// The geometry is copied, so later changes to newGeo do not resize or move this grid; one
		// byte is kept per cell.
		super();
		this.geo = new GridGeometry(newGeo);
		this.data = new byte[geo.getNoOfCells()];
		initialiseGrid(initialValue);
	}
	
	public DataGridByte() {
		this(new GridGeometry(),0);
	}
	
	/**
	 * Creates a new grid from a file
	 * @param f The file to read...
	 */
	public DataGridByte(File f) throws FileNotFoundException, 
	IOException, ParseException {
		super();
		load(f);
	}
	
	/**
	 * The copy constructur
	 */
	public DataGridByte(DataGridByte grid) {
		this(grid.getGeometry(),0);
		
		// Raw cells are copied past setValue, so min and max are taken over from the source
		// instead of being recomputed.
		System.arraycopy(grid.data,0,data,0,grid.getLength());
		min=grid.getMin();
		max=grid.getMax();
		file = grid.file;
	    this.id = null; /* do not copy the ID */
	}
	
	public DataGridByte(DataGridByte grid,double iniVal) {
		this(grid.getGeometry(),iniVal);
	}

/*--------------------------------------------------------------
 Access
--------------------------------------------------------------*/
	public void initialise(GridGeometry geo) {
		// Replaces the array with a zeroed one sized for geo; the stored geometry is not changed
		// here.
		this.data = new byte[geo.getNoOfCells()];	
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
		// NaN cannot be held in a byte, so it becomes the NO_DATA marker -128 before the range
		// check.
		if (Double.isNaN(value)) value=getNaN();
		// A value that does not survive the cast unchanged is rejected rather than wrapped or
		// truncated: 200 casts to -56 and 1.5 to 1.
		if (value != (byte) value)
			throw new IllegalArgumentException("Data value '"+value+"' is not of type BYTE at index "+index);
		data[index] = (byte) value;
		updateMinMax(data[index]);
	}
    
	public int getLength() {
		return data.length;
	}

	public boolean isNaN(int index) {
		return (getValue(index)==getNaN());
	}

	/**
	 * A real value of -128 therefore always reads as missing.
	 */
	public double getNaN() { return Byte.MIN_VALUE;}
	
	public boolean isNaN(double value) {
		// The cast wraps, so 128.0 also gives -128 and counts as NO_DATA here.
		return ((byte) value == Byte.MIN_VALUE);
    }
    

	/**
	 * Creates a subset of a grid of the size specified by newGeo and taking the values 
	 * from `gd' at the coordinates given by the new geometry
	 * @param gd the grid to obtain data from. The data grid can have any dataype. Data is
	 *           converted to/from Double automatically
	 * @param newGeo the new geometry
	 */
 	public static DataGridByte createSubset(AbstractDataGrid gd, GridGeometry newGeo) {
 		DataGridByte newGd = new DataGridByte(newGeo,0);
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
 	public DataGridByte getSubset(GridGeometry newGeo) {
 		return createSubset(this,newGeo);
	}
}
