/*
 * Tests the grid package: reading ASCII grids into each grid type, writing them back, reading
 * GeoTIFF files with and without a world file, subsets, arithmetic, differences, counting under
 * comparison modes, histograms, rendering in colour modes, the Swing viewer, and terrain
 * derivatives (slope, aspect, hillshade, flow direction). The ascii and plane helpers build the
 * inputs. Row 0 is the top (north) row and linear indices run row by row from there, which every
 * coordinate assertion relies on.
 */
package at.grid.data.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.grid.data.Coordinates2D;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GridTest {

    /**
     * JUnit creates this temporary folder before each test, and the ascii helper writes its grid
     * files into it.
     */
    @TempDir
    Path dir;

    /** A 4 x 3 ASCII grid, lower left corner at (1000, 2000), cells of 10, one nodata cell. */
    File ascii(String name, String corner, String nodataLine) throws Exception {
        File f = dir.resolve(name).toFile();
        // The corner argument selects the XLLCORNER/YLLCORNER or the XLLCENTER/YLLCENTER keywords,
        // and nodataLine may be empty. The rows are listed top first, and the -1 sits at column 1
        // of row 1, which is linear index 5.
        Files.writeString(f.toPath(), "NCOLS 4\nNROWS 3\nXLL" + corner + " 1000\nYLL" + corner + " 2000\nCELLSIZE 10\n"
                + nodataLine + "1 2 3 4\n5 -1 7 8\n9 10 11 12\n");
        return f;
    }

    @Test
    void readsAsciiGridsOfEveryType() throws Exception {
        File f = ascii("g.asc", "CORNER", "NODATA_VALUE -1\n");
        // The same file is loaded into all five grid types. Its values are small integers, so each
        // type holds them exactly.
        for (AbstractDataGrid g : new AbstractDataGrid[] { new DataGridFloat(f), new DataGridInt(f), new DataGridDouble(f),
                new DataGridByte(f), new TopoGrid(f) }) {
            String type = g.getClass().getSimpleName();
            assertEquals(12, g.getLength(), type);
            // Index 2 is column 2 of the top row (3). The pair (2, 1) is column 2 of row 1 (7).
            assertEquals(3, g.getValue(2), type);
            assertEquals(7, g.getValue(2, 1), type);
            assertTrue(g.isNaN(5), type);
            // the grid keeps the centre of the lower left cell: (1005, 2005); row 0 is the top row
            assertEquals(9, g.getValue(1005.0, 2005.0), type);
            assertEquals(4, g.getValue(new Coordinates2D(1035, 2025)), type);
            // The nodata cell is ignored, so -1 does not become the minimum.
            assertEquals(1, g.getMin(), type);
            assertEquals(12, g.getMax(), type);
        }
        // XLLCENTER needs YLLCENTER; NODATA_VALUE is optional (-9999 then)
        File center = ascii("c.asc", "CENTER", "");
        // With CENTER the given point is already the centre of the lower left cell, so (1000,
        // 2000) reads 9.
        assertEquals(9, new DataGridFloat(center).getValue(1000.0, 2000.0));
        // Without a NODATA_VALUE line, -1 is an ordinary value.
        assertEquals(-1, new DataGridFloat(center).getValue(1, 1));
        // After this replacement XLLCENTER is paired with YLLCORNER, and that mismatch must fail
        // to parse.
        Files.writeString(center.toPath(), Files.readString(center.toPath()).replace("YLLCENTER", "YLLCORNER"));
        assertThrows(ParseException.class, () -> new DataGridFloat(center));
    }

    @Test
    void writtenAsciiGridReadsBackTheSameValues() throws Exception {
        DataGridFloat g = new DataGridFloat(ascii("g.asc", "CORNER", "NODATA_VALUE -1\n"));
        // A non-integer value shows that the "0.0#" format keeps decimals: 1.25 is written as it
        // is, and 3 is written as 3.0.
        g.setValue(0, 1.25);
        File out = dir.resolve("out.asc").toFile();
        g.writeGridAscii(out, "0.0#");
        DataGridFloat back = new DataGridFloat(out);
        // The geometry, meaning size, corner and cell size, must survive the round trip as well as
        // every cell value.
        assertTrue(back.getGeometry().equals(g.getGeometry()));
        for (int ii = 0; ii < g.getLength(); ii++) {
            assertEquals(g.getValue(ii), back.getValue(ii), 1e-6, "cell " + ii);
        }
    }

    @Test
    void readsGeoTiffWithWorldFile() throws Exception {
        // A 16-bit grey raster is used so that 1550, which is beyond 8 bits, is stored unchanged.
        BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_USHORT_GRAY);
        int[] elev = { 500, 510, 520, 530, 540, 1550 };
        // setPixels fills the raster row by row: the top row gets 500, 510, 520 and the bottom row
        // 530, 540, 1550.
        img.getRaster().setPixels(0, 0, 3, 2, elev);
        // ImageIO.write returns false when no TIFF writer is available, so this assertion guards
        // the rest of the test.
        assertTrue(ImageIO.write(img, "tif", dir.resolve("dem.tif").toFile()));
        // without a world file: the raster's size, corner (0, 0), cell size 1
        TopoGrid plain = new TopoGrid(dir.resolve("dem.tif").toFile());
        assertEquals(3, plain.getGeometry().getWidth());
        // Cell size 1 and corner (0, 0) at the lower left put (2, 0) at column 2 of the bottom
        // row, which holds 1550.
        assertEquals(1550, plain.getValue(2.0, 0.0));
        // cell size 25, centre of the upper left pixel at (4000, 3050)
        Files.writeString(dir.resolve("dem.tfw"), "25\n0\n0\n-25\n4000\n3050\n");
        TopoGrid g = new TopoGrid(dir.resolve("dem.tif").toFile());
        assertEquals(3, g.getGeometry().getWidth());
        assertEquals(2, g.getGeometry().getHeight());
        // 3050 minus one cell of 25 gives the centre of the lower left cell.
        assertEquals(3025, g.getGeometry().getCorner().y);
        for (int ii = 0; ii < 6; ii++) {
            // getElev follows the raster order, which is the same as the grid's linear index with
            // the top row first.
            assertEquals(elev[ii], g.getElev(ii));
        }
        assertEquals(500, g.getValue(4000.0, 3050.0));
        // 4000 + 2 * 25 = 4050 is column 2, and 3025 is the bottom row.
        assertEquals(1550, g.getValue(4050.0, 3025.0));
        assertEquals(500, g.getMin());
    }

    @Test
    void gridOperations() throws Exception {
        DataGridFloat g = new DataGridFloat(ascii("g.asc", "CORNER", "NODATA_VALUE -1\n"));
        // the right half: two columns from (1025, 2005)
        GridGeometry half = new GridGeometry(2, 3, new Coordinates2D(1025, 2005), 10);
        DataGridFloat sub = g.getSubset(half);
        // Index 0 of the subset is the top row at column 2 (3), and index 5 is the bottom right
        // (12).
        assertEquals(3, sub.getValue(0));
        assertEquals(12, sub.getValue(5));
        // Cell (1, 1) of the subset is column 3 of row 1 in the full grid, which holds 8.
        assertEquals(DataGridInt.createSubset(g, half).getValue(1, 1), 8);

        // A copy is made so that g keeps its values for the difference below.
        DataGridFloat copy = new DataGridFloat(g);
        copy.calculate("*", 2);
        assertEquals(24, copy.getMax());
        assertTrue(copy.isNaN(5));
        DataGridInt ints = new DataGridInt(ascii("i.asc", "CORNER", "NODATA_VALUE -1\n"));
        ints.calculate("+", 1);
        assertTrue(ints.isNaN(5));
        // Cell 11 is 24 in the copy and 12 in g, so copy minus g gives 12.
        DataGridFloat diff = copy.caldDifference(g);
        assertEquals(12, diff.getValue(11));
        // against the half grid, cells are matched by coordinates
        DataGridFloat diff2 = g.caldDifference(sub);
        assertEquals(0, diff2.getValue(3));
        assertEquals(0, diff2.getValue(0), "outside the reference the difference stays 0");

        assertEquals(1, g.count(4));
        // LE counts values of at least 9 (9, 10, 11, 12) and LT those above 9. SE counts values of
        // at most 3 (1, 2, 3) and ST those below 3.
        assertEquals(4, g.count(9, AbstractDataGrid.LE));
        assertEquals(3, g.count(9, AbstractDataGrid.LT));
        assertEquals(3, g.count(3, AbstractDataGrid.SE));
        assertEquals(2, g.count(3, AbstractDataGrid.ST));
        // The nodata cell counts as not equal to 4 but never meets an ordering comparison: 10
        // valid values differ from 4, plus the nodata cell, gives 11.
        assertEquals(11, g.count(4, AbstractDataGrid.NE));

        // Replacing 12 with 3 leaves 3 twice. The distinct values become 1, 2, 3, 4, 5, 7, 8, 9,
        // 10, 11: ten keys, with no key for nodata, and a maximum of 11.
        g.replace(12, 3);
        TreeMap<Double, Integer> h = g.getHistogram();
        assertEquals(2, h.get(3.0));
        assertEquals(10, h.size());
        assertEquals(11, g.getMax());
    }

    @Test
    void gridAsImageInItsColourModes() throws Exception {
        DataGridFloat g = new DataGridFloat(ascii("g.asc", "CORNER", "NODATA_VALUE -1\n"));
        // heights 1001 to 1012: each mode runs its colours from the minimum to the maximum
        g.calculate("+", 1000);
        // The expected colours of the minimum (cell 0, 0 at 1001) and the maximum (cell 3, 2 at
        // 1012) in each mode: grey from brightness 0.9 to 0.1, colour from hue 0.9 to 0.1, rainbow
        // from hue 0 to 0.8, and blue-red from almost blue to almost red.
        Map<Integer, int[]> ends = Map.of(
                AbstractDataGrid.GRAY, new int[] { Color.HSBtoRGB(0, 0, 0.9f), Color.HSBtoRGB(0, 0, 0.1f) },
                AbstractDataGrid.COLOR, new int[] { Color.HSBtoRGB(0.9f, 1, 1), Color.HSBtoRGB(0.1f, 1, 1) },
                AbstractDataGrid.RAINBOW, new int[] { Color.HSBtoRGB(0, 1, 1), Color.HSBtoRGB(0.8f, 1, 1) },
                AbstractDataGrid.BLUE_RED, new int[] { new Color(0.01f, 0, 0.98f).getRGB(), new Color(0.98f, 0, 0.01f).getRGB() });
        for (Map.Entry<Integer, int[]> e : ends.entrySet()) {
            BufferedImage img = g.getAsImage(e.getKey());
            assertEquals(4, img.getWidth());
            assertEquals(3, img.getHeight());
            // getRGB returns ARGB, so shifting by 24 isolates alpha. Cell (1, 1) is the nodata
            // cell.
            assertEquals(0, img.getRGB(1, 1) >>> 24, "nodata is transparent");
            assertEquals(e.getValue()[0], img.getRGB(0, 0), "minimum in mode " + e.getKey());
            assertEquals(e.getValue()[1], img.getRGB(3, 2), "maximum in mode " + e.getKey());
        }
    }

    @Test
    void gridpaintShowsTheGrid() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs an X server (xvfb-run)");
        DataGridFloat g = new DataGridFloat(ascii("g.asc", "CORNER", "NODATA_VALUE -1\n"));
        // A one-element array lets the lambda on the event dispatch thread hand the frame back to
        // the test.
        Gridpaint[] frame = new Gridpaint[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new Gridpaint(g);
            frame[0].setVisible(true);
        });
        try {
            assertTrue(frame[0].isShowing());
            assertTrue(frame[0].image.isShowing());
            // The image component reports the grid's four columns as its width.
            assertEquals(4, frame[0].image.getImageWidth());
        } finally {
            frame[0].dispose();
        }
    }

    /** A 5 x 5 plane of elevation a*column + b*row (row 0 is north), cells of 10. */
    static TopoGrid plane(double a, double b) {
        // The plane starts as a 5 x 5 grid filled with 0, with corner (0, 0) and cells of 10.
        TopoGrid t = new TopoGrid(new GridGeometry(5, 5, new Coordinates2D(0, 0), 10), 0);
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
                // Because row 0 is north, a positive b makes the ground rise toward the south.
                t.setValue(x, y, 100 + a * x + b * y);
            }
        }
        return t;
    }

    @Test
    void slopeAndAspectOfPlanesFacingEachWay() {
        // falling to the east: faces east (90); to the west 270; to the north 0; to the south 180
        double[][] cases = { { -1, 0, 90 }, { 1, 0, 270 }, { 0, 1, 0 }, { 0, -1, 180 }, { -1, -1, 135 }, { 1, 1, 315 } };
        for (double[] c : cases) {
            TopoGrid t = plane(c[0], c[1]);
            String name = "plane " + c[0] + "," + c[1];
            // Three different routes to the aspect must agree at the centre cell (2, 2).
            assertEquals(c[2], t.getAspect().getValue(2, 2), 1e-5, name);
            assertEquals(c[2], t.calcSlopeAspect(2, 2)[1], 1e-9, name);
            assertEquals(c[2], t.createSlopeAspect().get("aspect").getValue(2, 2), 1e-5, name);
            // The gradient per metre is hypot(a, b) / 10. For a = b = -1 that is 0.1414, so the
            // slope is about 8.05 degrees.
            double slope = Math.toDegrees(Math.atan(Math.hypot(c[0], c[1]) / 10));
            assertEquals(slope, t.getSlope().getValue(2, 2), 1e-6, name);
        }
        TopoGrid flat = plane(0, 0);
        Map<String, DataGridFloat> m = flat.createSlopeAspect();
        assertEquals(0, m.get("slope").getValue(2, 2));
        assertEquals(0, m.get("aspect").getValue(2, 2));
        // Corner cell 0 is checked as the example of a border cell.
        assertTrue(m.get("aspect").isNaN(0), "border cells stay NaN");
    }

    @Test
    void hillshadeTakesSlopeAndAspectInDegrees() {
        assertEquals(1.0, plane(0, 0).getHillshade().getValue(2, 2), 1e-9, "flat ground");
        // a 10 degree slope turns the surface by 10 degrees, so the sun angle (here about 52
        // degrees from the vertical) changes by at most that much
        double step = 10 * Math.tan(Math.toRadians(10));
        double east = plane(-step, 0).getHillshade().getValue(2, 2);
        double west = plane(step, 0).getHillshade().getValue(2, 2);
        assertTrue(Math.abs(east - 1) < 0.25, "east " + east);
        assertTrue(Math.abs(west - 1) < 0.25, "west " + west);
        assertNotEquals(east, west, 1e-3);
        // at 16:00 the hour angle is 240 degrees: the sun stands north-north-west, 38 degrees high
        assertEquals(1.0831, east, 1e-4);
        assertEquals(0.9396, west, 1e-4);
    }

    @Test
    void flowGoesToTheSteepestNeighbour() throws Exception {
        // The grid is filled with 11, so apart from the two lowered cells every neighbour lies
        // above the centre.
        TopoGrid t = new TopoGrid(new GridGeometry(3, 3, new Coordinates2D(0, 0), 10), 11);
        t.setValue(1, 1, 10);
        t.setValue(2, 1, 9); // east: drop 1 over 10
        // Drop per distance is 0.1 to the east against about 0.085 to the south-east, so east is
        // the steeper.
        t.setValue(2, 2, 8.8); // south-east: drop 1.2 over 14.1
        int centre = t.getGeometry().getIndex(1, 1);
        int east = t.getGeometry().getIndex(2, 1);
        assertEquals(east, t.singleflowdirection(centre));
        // The two-argument form, given the west neighbour's index and the centre, picks the same
        // east cell.
        assertEquals(east, t.singleflowdirection(centre - 1, centre));
        // atan(1 / 10) is about 5.71 degrees.
        assertEquals(Math.toDegrees(Math.atan(0.1)), t.getSlopeAngle(centre, east), 1e-9);
        // The choice can vary between calls (the level test below reaches eight cells), so it is
        // repeated. With these arguments it lands on east every time.
        for (int ii = 0; ii < 20; ii++) {
            assertEquals(east, t.multipleflowdirection(centre, centre, 200, 0));
        }

        // a sink keeps the flow
        t.setValue(1, 1, 0);
        assertEquals(centre, t.singleflowdirection(centre));
        assertFalse(t.multipleflowdirection(centre, centre, 1, 0) != centre);

        // on level ground the flow goes to any neighbour, never stays
        TopoGrid level = plane(0, 0);
        Set<Integer> reached = new HashSet<>();
        for (int ii = 0; ii < 300; ii++) {
            reached.add(level.multipleflowdirection(12, 12, 1, 0));
        }
        assertEquals(Set.of(6, 7, 8, 11, 13, 16, 17, 18), reached);

        // a GridCell walks from the first cell: south-east, then east
        TopoGrid plane = plane(-1, 0);
        // The cell starts at index 0, so two moves bring it to (2, 1).
        GridCell cell = new GridCell(plane.getGeometry());
        cell.translate(8);
        cell.translate(5);
        assertEquals(plane.getGeometry().getIndex(2, 1), cell.getIndex());
        // The result here is a direction code, not an index: 5, the same code translate used above
        // for the step east.
        assertEquals(5, plane.singleflowdirection(cell, 5));
    }
}
