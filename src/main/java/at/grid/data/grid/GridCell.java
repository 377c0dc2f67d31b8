package at.grid.data.grid;

import at.grid.data.Coordinates2D;

/**
 * A cell index of a grid with the neighbouring cells. Can be used to walk through
 * a grid by translating the cell
 * 
 */
public class GridCell {
	
/*--------------------------------------------------------------
  Memberfelder
--------------------------------------------------------------*/
	private int x;
	private int y;
	private int cellindex;
	private GridGeometry geo;
	
	/**
	 * The grid cell constructor. Creates a new GridCell and intialises it
	 * with the first cell in the grid
	 * @param geo the geometry of the grid
	 */
	public GridCell(GridGeometry geo) {
		// The geometry is shared, not copied, so later changes to it move this cell's x and y
		// meaning.
		this.geo=geo;
		cellindex=0;
		calcXY();
	}

	/**
	 * The grid cell constructor. Creates a new GridCell and intialises it
	 * with the position and geoeometry of another cell
	 * @param cell the gridcell to read the values from
	 */
	public GridCell(GridCell cell) {
		this.geo=cell.geo;
		cellindex=cell.getIndex();
		calcXY();
	}
	
	public int getX() { return x;}
	public int getY() { return y;}
	
	public int getIndex() {
		return cellindex;
	}
	
	public Coordinates2D getCoordinates() {
		return geo.getCoordinates(cellindex);
	}
	
	public void translate(int direction) {
		// direction indexes getSample's reading order: index = dy*3 + dx. For example
		// 5 is (x+1, y), east. A step off the grid gives index -1.
		int[] boxIndex = geo.getSample(cellindex,3,3);
		cellindex=boxIndex[direction];
		calcXY();
	}
	
	private void calcXY() {
		this.x=geo.getX(cellindex);
		this.y=geo.getY(cellindex);
	}
	
}
