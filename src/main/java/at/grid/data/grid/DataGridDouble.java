package at.grid.data.grid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

public class DataGridDouble extends AbstractDataGrid {
	/**
	 * The data array that stores the data...
	 */
	protected double[] data;

	
	/**
	 * The geometry is copied, so later changes to newGeo do not affect this grid.
	 */
	public DataGridDouble(GridGeometry newGeo,double initialValue) {
		super();
		this.geo = new GridGeometry(newGeo);
		this.data = new double[geo.getNoOfCells()];
		initialiseGrid(initialValue);
	}
	
	public DataGridDouble() {
		this(new GridGeometry(),0.0);
	}
	
	/**
	 * Creates a new grid from a file
	 * @param f The file to read...
	 */
	public DataGridDouble(File f) throws FileNotFoundException, 
	IOException, ParseException {
		super();
		load(f);
	}
	
	/* The copy constructur */
	public DataGridDouble(DataGridDouble grid) {
		this(grid.getGeometry(),0);
		// Raw cells are copied past setValue, so min and max come from the source rather than
		// being rebuilt.
		System.arraycopy(grid.data,0,data,0,grid.getLength());
		min=grid.getMin();
		max=grid.getMax();
		file = grid.file;
	    this.id = null; /* do not copy the ID */
	}

	public DataGridDouble(DataGridDouble grid,double iniVal) {
		this(grid.getGeometry(),iniVal);
	}

	
/*--------------------------------------------------------------
 Access
--------------------------------------------------------------*/
	public void initialise(GridGeometry geo) {
		// Only the array is replaced; the stored geometry stays as it was.
		this.data = new double[geo.getNoOfCells()];	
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
		// Stored as given, NaN included; NaN doubles as the NO_DATA marker.
		data[index] = value;
		updateMinMax(value);
	}
	public int getLength() {
		return data.length;
	}

	public boolean isNaN(int index) {
		// Uses Double.isNaN because NaN never equals itself, so a comparison with getNaN() would
		// always be false.
		return Double.isNaN (getValue(index));
	}

	public boolean isNaN(double value) {
		return Double.isNaN(value);
    }
    
    public double getNaN() {
	    return Double.NaN;
    }
    
	 	
	/**
	 * Creates a subset of a grid of the size specified by newGeo and taking the values 
	 * from `gd' at the coordinates given by the new geometry
	 * @param gd the grid to obtain data from. The data grid can have any dataype. Data is
	 *           converted to/from double automatically
	 * @param newGeo the new geometry
	 */
 	public static DataGridDouble createSubset(AbstractDataGrid gd, GridGeometry newGeo) {
 		DataGridDouble newGd = new DataGridDouble(newGeo,0);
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
 	public DataGridDouble getSubset(GridGeometry newGeo) {
 		return createSubset(this,newGeo);
	}


}
