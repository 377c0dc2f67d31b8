package at.grid.data.grid;

import at.grid.data.Coordinates3D;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/***
 * Elevation data grid (also called TopoGrid).
 */
public class TopoGrid extends DataGridFloat {

    private DataGridFloat gdSlope;
    private DataGridFloat gdAspect;
    private DataGridFloat gdHillshade;

    public TopoGrid(GridGeometry newGeo, double initialValue) {
        super(newGeo, initialValue);
    }

    public TopoGrid(File f) throws FileNotFoundException, IOException, ParseException {
        load(f);
    }

    public TopoGrid(String id, File f) throws FileNotFoundException, IOException, ParseException {
        this(f);
        setId( id );
    }

    public TopoGrid (){
    }

    public double getElev(int index){
        if (index < 0 | index >= data.length) throw new IndexOutOfBoundsException("TopoGrid index out of range: " + index);
        return data[index];
    }

    /***
     * Returns the coordinates of the top of this cell
     * @param index
     */
    public Coordinates3D getCoordinates3D(int index) {
        return new Coordinates3D( this.getGeometry().getCoordinates(index),
                this.getElev(index) );
    }


    /***
     * Provides the index of the next cell for a single flow direction model, with no
     * adjustment for flow persistence
     */
    public int singleflowdirection(int index) {
        return this.singleflowdirection(index,index); }


    /***
     * Provides the index of the next cell for a single flow direction model, with
     * adjustment for flow persistence
     */
    public int singleflowdirection(int previousindex,
                                   int index) {
        int x = geo.getX(index);
        int y = geo.getY(index);
        // Cell reached by repeating the last step, e.g. previous (3,5) and current (4,5) give
        // (5,5). Ties in slope go to the neighbour nearest this point.
        int persX = x + (x-geo.getX(previousindex));
        int persY = y + (y-geo.getY(previousindex));
        int[] boxIndex = getSample(x-1,y-1,3,3);
        double[] slope = new double[9];
        double elev = getValue(index);
        double cellsize = geo.getCellSize();
        // Sentinel below any slope kept here. Uphill neighbours are skipped, so it survives only
        // when no neighbour is level or lower.
        double maxSlope = -9999;
        int maxSlopeIndex = index;

        for (int ii = 0; ii < 9; ii++){
            // Skips the centre cell so it is never compared with itself.
            if (boxIndex[ii] == index) ii++;
            double dist;
            // Even window positions are the corners and use the diagonal length, odd ones one
            // cell size.
            if (Math.round( (double)ii / 2) == (double)ii / 2) {
                dist = Math.sqrt(2)* cellsize;
            } else {
                dist = cellsize;
            }
            slope[ii] = (elev - getValue(boxIndex[ii])) / dist;
            if (slope[ii] < 0) continue;
            if (slope[ii] == maxSlope) {
                int x1 = geo.getX(maxSlopeIndex);
                int y1 = geo.getY(maxSlopeIndex);
                int x2 = geo.getX(boxIndex[ii]);
                int y2 = geo.getY(boxIndex[ii]);
                if ((x2-persX)*(x2-persX)+
                        (y2-persY)*(y2-persY) <
                        (x1-persX)*(x1-persX)+(y1-persY)*(y1-persY)) {
                    maxSlopeIndex = boxIndex[ii];
                }
            }

            else if (slope[ii] > maxSlope) {
                maxSlope = slope[ii];
                maxSlopeIndex = boxIndex[ii];
            }
            
        }
        // No level or downhill neighbour: the cell is a sink and flow stays on the current index.
        if (maxSlope < 0) return index;

        return maxSlopeIndex;
    }


    /***
     * Provides the offset to the search cell for a single flow direction model, with
     * adjustment for flow persistence, using GridCell objects
     */
    public int singleflowdirection(GridCell cell, int previousdirection) {
        int x = cell.getX();
        int y = cell.getY();
        // Cell one step further in the previous direction, used only to break ties between equal
        // slopes.
        GridCell persistent = new GridCell(cell);
        persistent.translate(previousdirection);
        int[] boxIndex = getSample(x-1,y-1,3,3);
        double[] slope = new double[9];
        double elev = getValue(cell);
        double maxSlope = -9999;
        int maxSlopeIndex = cell.getIndex();
        // NODIR is the window centre and means "no flow".
        int flowdir = GridGeometry.NODIR;

        for (int ii = 0; ii < 9; ii++){
            // NODIR is the cell itself and is never a candidate.
            if (ii == GridGeometry.NODIR) ii++;
            // Uphill neighbours are not skipped in this variant, so a negative slope can still win
            // when no neighbour is lower.
            slope[ii] = (elev-getValue(boxIndex[ii])) / geo.getDistance(ii);
            if (slope[ii] == maxSlope) {
                int x1 = geo.getX(maxSlopeIndex);
                int y1 = geo.getY(maxSlopeIndex);
                int x2 = geo.getX(boxIndex[ii]);
                int y2 = geo.getY(boxIndex[ii]);
                int xp = persistent.getX();
                int yp = persistent.getY();
                if ((x2-xp)*(x2-xp)+(y2-yp)*(y2-yp) <
                        (x1-xp)*(x1-xp)+(y1-yp)*(y1-yp)) {
                    maxSlopeIndex = boxIndex[ii];
                    flowdir = ii;
                }
            }

            else if (slope[ii] > maxSlope) {
                maxSlope = slope[ii];
                maxSlopeIndex = boxIndex[ii];
                flowdir = ii;
            }
            
        }
        // Only reached when every neighbour is higher, which leaves no direction.
        if (maxSlope < 0) return GridGeometry.NODIR;

        return flowdir;
    }



    /***
     * Multiple flow direction model
     * Return: index of the next cell to be searched
     */
    public int multipleflowdirection(int previousindex,
                                     int index,
                                     double slopeweight,
                                     double flowpersistence) {
        // A weight of zero is treated as 1, so slopes are weighted linearly rather than all
        // weighing the same.
        if (slopeweight == 0) slopeweight = 1;
        int x = geo.getX(index);
        int y = geo.getY(index);
        int persX = x + (x-geo.getX(previousindex));
        int persY = y + (y-geo.getY(previousindex));
        int persCell = geo.getIndex(persX,persY);
        int[] boxIndex = getSample(x-1,y-1,3,3);
        double[] slope = new double[9];
        double elev = getValue(index);
        double cellsize = geo.getCellSize();
        int nextIndex = index;
        int posSlopeCount = 0;
        double posSlopeSum = 0;


        for (int ii = 0; ii < 9; ii++){
            if (boxIndex[ii] != index) {
                double dist;
                if (Math.round( (double)ii / 2) == (double)ii / 2) {
                    dist = Math.sqrt(2)* cellsize;
                } else {
                    dist = cellsize;
                }
                slope[ii] = (elev - getValue(boxIndex[ii])) / dist;
                // The bonus applies only to the neighbour straight ahead, so it can turn a
                // slightly uphill cell into a candidate.
                if (boxIndex[ii] == persCell)
                    slope[ii] = slope[ii] + flowpersistence;
                if (slope[ii] >= 0) {
                    posSlopeSum = posSlopeSum + Math.pow(slope[ii],slopeweight);
                    posSlopeCount++;
                }
            }
        }
        // No level or downhill neighbour: the flow ends here.
        if (posSlopeCount == 0) return nextIndex;
        if (posSlopeSum == 0) {
            // All candidates are level, so one is picked uniformly among the neighbours with slope
            // exactly 0; the centre, whose slope is never computed, is not one of them.
            double rand = posSlopeCount*Math.random();
            posSlopeCount = 0;
            for (int ii = 0; ii < 9; ii++) {
                if (slope[ii] == 0 && boxIndex[ii] != index) {
                    posSlopeCount++;
                    if (rand < posSlopeCount) return boxIndex[ii];
                }
            }
        }
        // Roulette pick weighted by slope^slopeweight. With slopes 0.2 and 0.6 and weight 1 the
        // sum is 0.8, and the first is chosen a quarter of the time.
        double rand = posSlopeSum*Math.random();
        posSlopeSum = 0;
        for (int ii = 0; ii < 9; ii++) {
             if (slope[ii] >= 0){
                 posSlopeSum = posSlopeSum + Math.pow(slope[ii],slopeweight);
                 if (rand < posSlopeSum) {
                   return boxIndex[ii];
                }
            }
        }
        // Fallback if rounding lets rand reach the rebuilt sum.
        return nextIndex;
    }

    /**
     * Adjacency is tested by exact equality with the straight or diagonal distance, and any other
     * pair throws.
     */
    public double getSlope(int index1, int index2) throws Exception {
        double dist = geo.getDistance(index1,index2);
        double cellsize = geo.getCellSize();
        if (dist == cellsize || dist == Math.sqrt(2)*cellsize)
            return (getValue(index1) - getValue(index2)) / dist;
        else throw new Exception("Cells must be adjacent");
    }

    public double getSlope(int index1, int index2, double pathlength) {
        return (getValue(index1) - getValue(index2)) / pathlength;
    }

    public double getSlopeAngle(int index1, int index2) throws Exception {
        double dist = geo.getDistance(index1,index2);
        double cellsize = geo.getCellSize();
        if (dist == cellsize || dist == Math.sqrt(2)*cellsize)
            return Math.toDegrees(Math.atan((getValue(index1) - getValue(index2)) / dist));
        else throw new Exception("Cells must be adjacent");
    }

    public double getSlopeAngle(int index1, int index2, double pathlength) {
        return Math.toDegrees(Math.atan((getValue(index1) - getValue(index2)) / pathlength));
    }


    /***
     * Returns a grid with slope values
     */
    public DataGridFloat getSlope() {
        return getSlope( false );
    }

    /***
     * Returns a grid with slope values, calculate if necessary
     * @param recalc
     */
    public DataGridFloat getSlope(boolean recalc) {
        // Both grids are rebuilt together, so recalculating slope also replaces aspect.
        if( gdSlope == null || recalc)
            calcSlopeAspect();
        return gdSlope;
    }


    /***
     * Returns a grid with aspect values
     */
    public DataGridFloat getAspect() {
        return getAspect(false);
    }

    /***
     * Returns a grid with aspect values, calculates if necessary
     */
    public DataGridFloat getAspect(boolean recalc) {
        if( gdAspect == null || recalc)
            calcSlopeAspect();
        return gdAspect;
    }

    public DataGridFloat getHillshade() {
        // Computed once and never refreshed. It uses whatever slope and aspect grids exist at that
        // time.
        if( gdHillshade == null)
            calcHillshade();
        return gdHillshade;
    }

    /***
     * Calculates both slope and aspect for this grid and provides them as two new grids
     */
    public Map<String, DataGridFloat> createSlopeAspect() {
        DataGridFloat dgSlope = new DataGridFloat( this.getGeometry(), Float.NaN);
        DataGridFloat dgAspect = new DataGridFloat( this.getGeometry(), Float.NaN);

        double cellsize = getGeometry().getCellSize();

        // The window's top-left corner runs to width-3, so its centre idx[4] covers every interior
        // cell. Border cells stay NaN.
        for (int x = 0; x < getGeometry().getWidth()-2; x++) {
            for (int y = 0; y < getGeometry().getHeight()-2; y++) {
                boolean isNodata = false;

                int[] idx = getSample(x,y,3,3);
                double[] elevs = this.getValue(idx);

                for (int ii = 0; ii < elevs.length; ii++) {
                    // A single NaN in the 3x3 window leaves slope and aspect NaN for the centre.
                    if ( Double.isNaN(elevs[ii]) ) {
                        isNodata = true;
                        break;
                    }
                }

                if (isNodata) continue;

                // Horn-style weighted differences over the row-major window, centre at 4. With
                // rows 0,1,2 repeated and cellsize 10: -(-2-4-2)/80 = 0.1, so dz_dx = 0.1, dz_dy =
                // 0 and the slope is atan(0.1) ≈ 5.71°.
                double dz_dx = -((elevs[0]-elevs[2]+2*(elevs[3]-elevs[5])+(elevs[6]-elevs[8])) / (8*cellsize));
                double dz_dy = ((elevs[0]-elevs[6]+2*(elevs[1]-elevs[7])+(elevs[2]-elevs[8])) / (8*cellsize));

                double result = Math.toDegrees(Math.atan(Math.sqrt(dz_dx*dz_dx+dz_dy*dz_dy)));
                dgSlope.setValue(idx[4],result);

                // Compass direction the cell faces (downhill), clockwise from north: 0 north, 90
                // east, 180 south, 270 west; a flat cell gets 0.
                if (dz_dx == 0 && dz_dy == 0) {
                    dgAspect.setValue(idx[4],0);
                } else {
                    dgAspect.setValue(idx[4],(Math.toDegrees(Math.atan2(-dz_dx,-dz_dy))+360) % 360);
                }
            }
        }

        // Return the result
        Map<String,DataGridFloat> m = new HashMap<String,DataGridFloat>();
        m.put("slope",dgSlope);
        m.put("aspect",dgAspect);

        return m;
    }

    /***
     * Calculates slope and aspect for a cell of this grid (in degree)
     * @param index
     * @return slope and aspect for the cell
     */
    public double[] calcSlopeAspect(int index) {

        // Index is split into column and row, and the border rule of the overload applies.
        return calcSlopeAspect(getGeometry().getX(index),getGeometry().getY(index));
    }

    /***
     * Calculates both slope and aspect for a cell of this grid (in degree)
     * @param x column of the cell
     * @param y row of the cell
     * @return slope and aspect for the cell
     */
    public double[] calcSlopeAspect(int x, int y) {

        double cellsize = getGeometry().getCellSize();

        double slp = Double.NaN;
        double asp = Double.NaN;

        boolean isNodata = false;

        // Only interior cells have a full 3x3 window. Border cells return {NaN, NaN}.
        if (x > 0 && x < getGeometry().getWidth()-1 && y > 0 && y < getGeometry().getHeight()-1) {
            int[] idx = getSample(x - 1, y - 1, 3, 3);
            double[] elevs = this.getValue(idx);

            for (int ii = 0; ii < elevs.length; ii++) {
                if (Double.isNaN(elevs[ii])) {
                    isNodata = true;
                    break;
                }
            }

            if( !isNodata ) {
                double dz_dx = -((elevs[0] - elevs[2] + 2 * (elevs[3] - elevs[5]) + (elevs[6] - elevs[8])) / (8 * cellsize));
                double dz_dy = ((elevs[0] - elevs[6] + 2 * (elevs[1] - elevs[7]) + (elevs[2] - elevs[8])) / (8 * cellsize));

                slp = Math.toDegrees(Math.atan(Math.sqrt(dz_dx * dz_dx + dz_dy * dz_dy)));

                // Compass direction the cell faces, as in createSlopeAspect.
                if (dz_dx == 0 && dz_dy == 0) {
                    asp = 0;
                } else {
                    asp = (Math.toDegrees(Math.atan2(-dz_dx, -dz_dy)) + 360) % 360;
                }
            }
        }

        // Return the result
        return new double[]{slp,asp};
    }

    /***
     * Calculates slope and azimuth for the current grid (in degree)
     */
    private void calcSlopeAspect() {
        // Set slope and azimuth grid
        gdSlope = new DataGridFloat( getGeometry(), Float.NaN);
        gdSlope.setId( "slope" );
        gdAspect = new DataGridFloat( getGeometry(), Float.NaN);
        gdAspect.setId( "aspect" );

        // For each pixel get 8 neighbours (3x3 window) and calculate
        // slope and azimuth
        for (int x = 1; x < getGeometry().getWidth()-1; x++) {
            for (int y = 1; y < getGeometry().getHeight()-1; y++) {

                // Delegates to the per-cell version, so the NaN rules for borders and nodata are
                // the same as there.
                double[] slopeAspect = calcSlopeAspect(x,y);
                gdSlope.setValue(x,y,slopeAspect[0]);
                gdAspect.setValue(x,y,slopeAspect[1]);
            }
        }
    }


    /***
     * Calculates hillshade for this grid
     */
    private void calcHillshade() {
        gdHillshade = new DataGridFloat( getGeometry(), Float.NaN);
        gdHillshade.setId( "hillshade" );

        // Slope and aspect are always created together, so checking slope alone is enough.
        if ( !hasSlopeAspect() )
            calcSlopeAspect();

        double sundecl = Math.toRadians(70);		// sun declination (H0)
        double latitude = Math.toRadians(30);		// latitude in grid
        double trueTime = 16;						// true solar time
        double hourAngle = Math.toRadians(15*trueTime);	// 15 degrees per hour from midnight
        // Sun vector components depend only on the fixed constants above, so they are computed
        // once for the whole grid.
        double e1 = -Math.cos(sundecl)*Math.sin(latitude)*Math.cos(hourAngle)-Math.sin(sundecl)*Math.cos(latitude); //x
        double e2 = -Math.cos(sundecl)*Math.sin(hourAngle);	//y
        double e3 = -Math.cos(sundecl)*Math.cos(latitude)*Math.cos(hourAngle)+Math.sin(sundecl)*Math.sin(latitude); //z

        for (int ii = 0; ii < getLength(); ii++){
            // Surface normal from slope and aspect (grids in degrees); NaN slope or aspect gives a
            // NaN hillshade.
            double slope = Math.toRadians(gdSlope.getValue(ii));
            double aspect = Math.toRadians(gdAspect.getValue(ii));
            double n1 = Math.cos(Math.PI/2-slope)*Math.cos(aspect-Math.PI);
            double n2 = Math.cos(Math.PI/2-slope)*Math.sin(aspect-Math.PI);
            double n3 = Math.sin(Math.PI/2-slope);

            // Angle between the sun vector and the surface normal.
            double angle = Math.acos((e1*n1+e2*n2+e3*n3) / (Math.sqrt(e1*e1+e2*e2+e3*e3)));

            // Angle between the sun vector and the vertical, used to scale the result.
            double hz = Math.acos(e3 / Math.sqrt(e1*e1+e2*e2+e3*e3));
            double val;
            // Avoids dividing by zero when the sun is exactly overhead.
            if (hz != 0) {
                val = angle / hz;
            } else {
                val = 0;
            }

            gdHillshade.setValue(ii,val);
        }
    }


    private boolean hasSlopeAspect() {
        // calcSlopeAspect sets both grids together, so a non-null slope grid implies an aspect
        // grid.
        return ( gdSlope != null );
    }



}
