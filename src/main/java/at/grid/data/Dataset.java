package at.grid.data;

import java.util.Vector;

//
// This class is a general data-structure to handle data-sets for a single
// observation or model-result. The data-set can either be a single
// one-dimensional value-vector or a two-dimensional vector where one vector
// is for the x-values and the other vector is for the y-values.
//
// A one-dimensional Dataset consists of size-elements and the index [i] for
// each element d[i] represents the x-value. Non-existing elements should be
// defined with the NODATA value.
//
// A two-dimensional Dataset consists of size-elements of x-values and
// the same number of elements for the y-values (all in one vector !!!).
// Non-existing y-value elements should be defined with the NODATA value.
//
public class Dataset {
	// The global empty data specifier
	public final static int NODATA = -9999;

	// No of entities in the set (= number of x-y pairs for dim=2)
	public int		size;

	// Number of dimensions
	public int		dim;

	// Length of the internal value array
	public int		length;

	// The current pointer to the data-set
	public int		ptr;

	// The dataset statistics
	public double	minY, maxY, minX, maxX, sumY, aveY;

	// Descriptive title
	public String	title;

	// The values
	protected double[]	d;

	// The internal sample counter
	private int		count;

	//
	// A constructor
	//
	public Dataset(Vector<Double> values) {
		this("", values.size(), 1);

		for(int ii=0; ii<values.size(); ii++) {
			d[ii] = values.elementAt(ii).doubleValue();
			if(d[ii] != NODATA)
				count++;
		}
		this.setStatistics();
	}

	//
	// A constructor
	//
	public Dataset(Dataset source) {
		this(source.title, source.size, source.dim);

		for(int ii=0; ii<source.length; ii++)
			d[ii] = source.d[ii];
		this.count = source.count;
		this.setStatistics();
	}

	//
	// Construct a one-dimensional index-linked dataset
	//
	public Dataset(int size) {
		this("", size, 1);
	}

	//
	// Construct a one-dimensional index-linked dataset
	//
	public Dataset() {
		this("", 1, 1);
	}

	//
	// Construct a general dataset
	//
	public Dataset(int size, int dim) {
		this("", size, dim);
	}

	//
	// Construct a one-dimensional index-linked dataset
	//
	public Dataset(String title, int size) {
		this(title, size, 1);
	}

	//
	// Construct a general dataset
	//
	public Dataset(String title, int size, int dim) {
		// Check for proper dimensions
		if(dim < 1 || dim > 2) {
			// A dimension outside 1..2 ends the whole process with status 0 instead of throwing.
			System.out.println("Error: Dataset dimension must be 1 or 2");
			System.exit(0);
		}
		// Initialize
		this.title			= new String(title);
		this.size			= size;
		this.dim			= dim;
		// For dim 2, x values are in d[0..size-1] and y values in d[size..2*size-1]. Example: size
		// 4, dim 2 gives length 8, and pair i sits at d[i] and d[i+4].
		this.length			= size * dim;
		this.d				= new double[length];

		// Null the dataset
		this.reset();
	}

	//
	// Set a value if x is already assigned it is overwritted, if the new
	// Dataset is of dimension 1 then the index of the vector represents 
	// the x-value for this data-source
	//
	// y == NODATA removes an existing value for x == x_old and resets
	// also the minmax values of the data-set
	//
	public void set(double x, double y) throws Exception {
		// The vector indices for x and y
		int posX = 0, posY = 0;
		// status:
		// 0: no change
		// 1: insert
		// 2: remove
		// 3: change
		int status = 0;
		double oldY;

		posX = this.getIndex(x);
		// For dim 1 this is posX itself; for dim 2 it is the y slot paired with posX.
		posY = (this.dim - 1) * this.size + posX;

		// For dim 2, getIndex returns count when x is larger than every stored x.
		if(posX >= size)
			throw new Exception("Dataset index out of range or maximum length of dataset reached");

		// Get the status
		if(dim == 1) {
			if(d[posY] == NODATA && y != NODATA)
				status = 1;
			else if(d[posY] != NODATA && y == NODATA)
				status = 2;
			else if(d[posY] != NODATA && y != NODATA)
				status = 3;
		}
		else {
			// If the x stored at posX differs, the new pair is inserted before it. An equal x with
			// NODATA removes the pair; otherwise y is replaced.
			if(d[posX] != x)
				status = 1;
			else if(y == NODATA)
				status = 2;
			else
				status = 3;
		}

		// Set the status
		switch(status) {
			case 0:
				break;
			case 1:
				if(y != NODATA) {
					// Insert data record
					if(count == size)
						throw new Exception("Insert data record - maximum length of dataset already reached");
					this.insert(posX, x, y);
					// Set new statistics for inserted data
					if(minY == NODATA || y < minY)
						minY = y;
					if(maxY == NODATA || y > maxY)
						maxY = y;
					if(minX == NODATA || x < minX)
						minX = x;
					if(maxX == NODATA || x > maxX)
						maxX = x;
					sumY += y;
					// count has already been raised by insert. Example: sum 6 after the third
					// record gives 2.0.
					aveY = sumY/count;
				}
				break;
			case 2:
				// Remove data record and set new statistics
				this.remove(posX);
				// Recomputed from scratch because the removed value may have been the minimum or
				// maximum.
				this.setStatistics();
				break;
			case 3:
				// Change data record and set new statistics
				oldY = d[posY];
				d[posY] = y;
				if(y > maxY)
					maxY = y;
				if(y < minY)
					minY = y;
				// The sum moves by the difference. Example: sum 20, old 5, new 8 gives 23.
				sumY += y - oldY;
				aveY = sumY/count;
				// A changed extreme may be one no longer, so the statistics are recomputed.
				if(oldY == maxY || oldY == minY)
					this.setStatistics();
				break;
		}
	}

	//
	// Get the y-value for the specified x-value
	//
	public double get(double x) {
		int index = 0;
		double ret;

		if(dim == 1) {
			// x is the index !?
			index = (int) x;
			if(x != index || index < 0 || index >= size)
				ret = NODATA;
			else
				ret = d[index];
		}
		else {
			// Get the index to d
			for(int ii=0; ii<count; ii++) {
				// Scans the stored x values, which insert keeps ascending, for the last x not
				// above the requested one. Only an exact match returns a value.
				if(d[ii] > x)
					break;
				index = ii;
			}
			if(d[index] != x)
				ret = NODATA;
			else
				ret = d[index + this.size];
		}

		return ret;
	}

	//
	// Get the linear interpolated y-value for the specified x-value
	// - x not in the range of x-values -> ret = NODATA
	// - x in the range -> ret = y_last + (x-x_last)/(x_next-x_last) * (y_next-y_last)
	//
	public double interpol(double x) {
		int index = NODATA;
		double	ret, dx;

		if(dim == 1) {
			// x is the index !?
			index = (int) x;

			// Only x within 0..size-1 lies in the set. A whole x, as the last index, needs no next
			// value and gives its own.
			if(x < 0 || x > size - 1)
				ret = NODATA;
			else if(x == index)
				ret = d[index];
			else {
				// Interpolate the value
				dx = x - index;
				ret = d[index] + dx/1 * (d[index+1] - d[index]);
			}
		}
		else {
			// Get the index to d
			for(int ii=0; ii<count; ii++) {
				if(d[ii] > x)
					break;
				index = ii;
			}
			// Past the last x there is no next pair; at the last x its own y is returned.
			if(index < 0 || (index == this.count - 1 && x != d[index]))
				ret = NODATA;
			else if(x == d[index])
				ret = d[index + this.size];
			else {
				// Interpolate the value
				dx = x - d[index];
				ret = d[index + this.size] + 	dx / (d[index+1] - d[index]) *
												(d[index+1 + this.size] - d[index + this.size]);
			}
		}

		return ret;
	}
	
	//
	// Reset this dataset i.e. set all values to NODATA
	//
	public void reset() {
		for(int ii=0; ii<length; ii++)
			d[ii] = NODATA;

		ptr		= 0;
		minY	= NODATA;
		maxY	= NODATA;
		minX	= NODATA;
		maxX	= NODATA;
		aveY	= NODATA;
		// sumY starts at 0, not NODATA, because it is accumulated.
		sumY	= 0;
		count	= 0;
	}

	//
	// Set the actual pointer-position
	//
	public void setPtr(int index) {
		// The pointer is clamped to 0..size-1.
		if(index < 0)
			ptr = 0;
		else if(index > size - 1)
			ptr = size - 1;
		else
			ptr = index; 
	}

	//
	// Increment the pointer position
	//
	public void incPtr() {
		ptr++;
		if(ptr > size - 1)
			ptr = size - 1;
	}

	//
	// Decrement the pointer position
	//
	public void decPtr() {
		ptr--;
		if(ptr < 0)
			ptr = 0;
	}

	//
	// Get x at the actual pointer positon
	//
	public double getXatPtr() {
		// In one dimension the pointer itself is the x value.
		if(dim == 1)
			return ptr;
		else
			return d[ptr];
	}

	//
	// Get y at the actual pointer positon
	//
	public double getYatPtr() {
		return d[ptr + (dim-1)*size];
	}

	//
	// A descriptive String
	//
	public String describe() {
		return	"Description : " + title + "\n" +
				"Dimension   : " + dim + "\n" +
				"Records     : " + count + "\n" +
				"Pointer     : " + ptr + "\n" +
				"X-min       : " + minX + "\n" +
				"X-max       : " + maxX + "\n" +
				"Y-min       : " + minY + "\n" +
				"Y-max       : " + maxY + "\n" +
				"Y-ave       : " + ((int) (aveY*100+0.5))/100.0 + "\n" +
				"Y-sum       : " + ((int) (sumY*100+0.5))/100.0;
	}

	//
	// Get the index of x, if x is not included in the dataset
	// the first index of x bigger then the specified value
	// is returned
	//
	// This method uses a linear search which can get slow
	// for huge datasets
	//
	private int getIndex(double x) throws Exception {
		// The dataset linear search index
		int index = count; 

		if(dim == 1) {
			index = (int) x;
			// One-dimensional sets use x directly as the index, so it must be a whole number.
			if(x != index)
				throw new Exception("This dataset is only one-dimensional, only integer x allowed");
		}
		else {
			// Get the index to d
			for(int ii=count-1; ii>=0; ii--) {
				if(d[ii] < x)
					break;
				index = ii;
			}
		}

		return index;
	}

	//
	// Remove a data record from this dataset
	//
	private void remove(int index) {
		if(dim == 1)
			d[index] = NODATA;
		else
			for(int ii=index; ii<count; ii++) {
				// The last record's slots are cleared, as they lie at the array's end when full.
				d[ii] = ii+1 < count ? d[ii+1] : NODATA;
				d[ii + size] = ii+1 < count ? d[ii + 1 + size] : NODATA;
			}
		// Reduce the counter
		count--;
	}

	//
	// Insert a new data record into this dataset
	//
	private void insert(int index, double newX, double newY) {
		if(dim == 1)
			d[index] = newY;
		else {
			// Shift the data record behind the index on
			for(int ii=count; ii>index; ii--) {
				d[ii]			= d[ii-1];
				d[ii + size]	= d[ii + size-1];
			}
			// Insert the new data record
			d[index]			= newX;
			d[index + size]		= newY;
		}

		// Increase the counter
		count++;
	}

	//
	// Recalculate the statistics from the stored values
	//
	protected void setStatistics() {
		sumY	= 0;
		minY	= NODATA;
		maxY	= NODATA;
		minX	= NODATA;
		maxX	= NODATA;
		aveY	= NODATA;

		if(dim == 1) {
			// Scans every slot, because one-dimensional data may have gaps. minX and maxX become
			// the first and last indexes that hold data.
			for(int ii=0; ii<size; ii++)
				if(d[ii] != NODATA) {
					sumY += d[ii];
					if(d[ii] < minY || minY == NODATA)
						minY = d[ii];
					if(d[ii] > maxY || maxY == NODATA)
						maxY = d[ii];
					if(minX == NODATA)
						minX = ii;
					maxX = ii;
				}
		}
		else {
			// x values are ascending, so the first and last pairs give minX and maxX.
			for(int ii=0; ii<count; ii++) {
				sumY += d[ii + size];
				if(d[ii + size] < minY || minY == NODATA)
					minY = d[ii + size];
				if(d[ii + size] > maxY || maxY == NODATA)
					maxY = d[ii + size];
				if(minX == NODATA)
					minX = d[ii];
				maxX = d[ii];
			}
		}
		// An empty dataset keeps aveY at NODATA.
		if(count > 0)
			aveY = sumY/count;
	}
}
