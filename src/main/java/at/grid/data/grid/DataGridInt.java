package at.grid.data.grid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

/**
 * Store as int
 * 
 */
public class DataGridInt extends AbstractDataGrid {
	/**
	 * The data array that stores the data...
	 */
	protected int[] data;
	/**
	 * NO_DATA marker: getNaN returns it and isNaN compares against it, so a real -99999 always
	 * reads as missing.
	 */
	protected int NaN = -99999;

	
	public DataGridInt(GridGeometry newGeo,double initialValue) {
		super();
		this.geo = new GridGeometry(newGeo);
		this.data = new int[geo.getNoOfCells()];
		initialiseGrid(initialValue);
	}
	
	public DataGridInt() {
		this(new GridGeometry(),0);
	}

	/**
	 * Creates a new grid from a file
	 * @param f The file to read...
	 */
	public DataGridInt(File f) throws FileNotFoundException, 
	IOException, ParseException {
		super();
		load(f);
	}
	
	/**
	 * Creates a new grid from a file
	 * @param id the unique id, a unique name for the grid
	 * @param f The file to read...
	 */
	public DataGridInt(String id,File f) throws FileNotFoundException, 
	IOException, ParseException {
		this(f);
		this.setId(id);
	}	
	
	public DataGridInt(DataGridInt grid) {
		this(grid.getGeometry(),0);
		
		// Raw cells are copied past setValue, so min and max come from the source rather than
		// being rebuilt.
		System.arraycopy(grid.data,0,data,0,grid.getLength());
		min=grid.getMin();
		max=grid.getMax();
		file = grid.file;
	    this.id = null; /* do not copy the ID */
	}
	
	
	public DataGridInt(DataGridInt grid,double iniVal) {
		this(grid.getGeometry(),iniVal);
	}

	public void initialise(GridGeometry geo) {
		this.data = new int[geo.getNoOfCells()];	
	}
	
	public double getValue(int index) {
		if (index < 0 || index > data.length) {
			throw new IndexOutOfBoundsException("DataGrid index out of range: "+index);
		}
		return data[index];
	}
	
	public int getIntValue(int index) {
		return (int) getValue(index);
	}
	
    public void setValue(int index, double value) {
    	// The cast truncates toward zero (2.7 gives 2, -2.7 gives -2), turns NaN into 0 rather
    	// than NO_DATA, and clamps values beyond the int range.
    	setValue(index,(int) value);
	}
	
    public void setValue(int index, int value) {
		if (index < 0 || index > data.length) 
			throw new IndexOutOfBoundsException("DataGrid index out of range: "+index);
		data[index] = value;
		updateMinMax(value);
	}
    
	public int getLength() {
		return data.length;
	}

	public boolean isNaN(int index) {
		// The int marker widens to the double -99999.0, so the comparison is exact.
		return (getValue(index) == NaN);
	}

	public boolean isNaN(double value) {
		return ((int) value == NaN);
    }
    
    public double getNaN() {
	    return NaN;
    }
    
    /**
	 * Creates a subset of a grid of the size specified by newGeo and taking the values 
	 * from `gd' at the coordinates given by the new geometry
	 * @param gd the grid to obtain data from. The data grid can have any dataype. Data is
	 *           converted to/from Double automatically
	 * @param newGeo the new geometry
	 */
 	public static DataGridInt createSubset(AbstractDataGrid gd, GridGeometry newGeo) {
 		DataGridInt newGd = new DataGridInt(newGeo,0);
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
 	public DataGridInt getSubset(GridGeometry newGeo) {
 		return createSubset(this,newGeo);
	}

 	/**
 	 * Integer arithmetic in place. The value is truncated first, so 2.9 acts as 2. Overflow wraps,
 	 * NO_DATA cells stay as they are, and "/" with a value below 1 in
 	 * magnitude throws ArithmeticException.
 	 */
 	public void calculate(String op,double value) {
 		int v = (int) value;
 		if ("+".equals(op)) {
 			for (int ii=0;ii<data.length;ii++) if (!isNaN(ii)) data[ii]+=v;
 		}
 		else if ("-".equals(op)) {
 			for (int ii=0;ii<data.length;ii++) if (!isNaN(ii)) data[ii]-=v;
 		}
 		else if ("*".equals(op)) {
 			for (int ii=0;ii<data.length;ii++) if (!isNaN(ii)) data[ii]*=v;
 		}
 		else if ("/".equals(op)) {
 			for (int ii=0;ii<data.length;ii++) if (!isNaN(ii)) data[ii]/=v;
 		}
 		doStatistics();
 	}

}
