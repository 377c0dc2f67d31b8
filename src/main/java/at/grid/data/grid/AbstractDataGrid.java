package at.grid.data.grid;

import at.grid.data.Coordinates2D;

import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Base class for grids containing data. Derived classes define how the values
 * are stored.
 */
public abstract class AbstractDataGrid {

    /**
     * These are operator codes for count(double, int). Any other code counts nothing.
     */
    public static final int EQ = 1;
    public static final int LE = 2; // greater or equal
    public static final int LT = 3;	// greater than
    public static final int SE = 4; // less or equal
    public static final int ST = 5;	// less than
    public static final int NE = 6;

    public static final int GRAY = 1;
    public static final int COLOR = 2;
    public static final int RAINBOW = 3;
    public static final int BLUE_RED = 4;
    protected GridGeometry geo;
    /**
     * The loaders and doStatistics reset these to getNaN(); updateMinMax then widens them.
     */
    protected double max;
    protected double min;
    protected int colormode = COLOR;
    protected double displayMin;
    protected double displayMax;
    /**
     * This is the image from the last getAsImage call. It is reused while the colour mode is
     * unchanged and no rebuild is forced.
     */
    protected BufferedImage image;
    protected String id = null;
    protected File file;

    /**
     * The default constructor.
     */
    public AbstractDataGrid() {
    }

    /**
     * load calls the abstract initialise before the subclass constructor body runs. Subclass field
     * initialisers run afterwards and may overwrite what initialise set.
     */
    public AbstractDataGrid(File f) throws FileNotFoundException, IOException, ParseException {
        load(f);
    }

    /**
     * Initialises the data structure for holding the actual grid data. Must be
     * implemented for a given type in the derived class.
     * 
     * @param geo The {@link GridGeometry} defining the geometry of the grid.
     */
    public abstract void initialise(GridGeometry geo);

    /**
     * Returns this, so calls can be chained.
     */
    public AbstractDataGrid setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFileName() {
        // "-" marks a grid that is not bound to a file.
        if (file == null) {
            return "-";
        }
        return file.getName();
    }

    /**
     * Returns the value at the given raster position.
     * 
     * @param x The column number.
     * @param y The row number.
     * @return The value.
     */
    public double getValue(int x, int y) {
        // All positions resolve to a flat index through the geometry, so subclasses only answer by
        // index.
        return getValue(geo.getIndex(x, y));
    }

    /**
     * Returns the value of the grid at the given coordinates.
     * 
     * @param x The x coordinate.
     * @param y The y coordinate.
     * @return The value.
     */
    public double getValue(double x, double y) {
        return getValue(geo.getIndex(x, y));
    }

    /**
     * Returns the value of the grid at the position of the given {@link Coordinates2D}.
     * 
     * @param co The {@link Coordinates2D} defining the position.
     * @return The value.
     */
    public double getValue(Coordinates2D co) {
        return getValue(geo.getIndex(co.x, co.y));
    }

    /**
     * Returns the value at the position of the given array index.
     * 
     * @param index The index.
     * @return The value.
     */
    public abstract double getValue(int index);

    /**
     * Retuns the value of the grid at the position defined by the given {@link GridCell}.
     * 
     * @param cell The {@link GridCell} defining the position.
     * @return The value.
     */
    public double getValue(GridCell cell) {
        return getValue(cell.getIndex());
    }

    /**
     * Returns the values at the postions of the given array index. Negative indexes give <code>NaN</code>.
     * 
     * @param index An array with index positions.
     * @return The value.
     */
    public double[] getValue(int[] index) {
        // The result has the same length and order as index, so it pairs with setValue(int[],
        // double[]).
        double[] result = new double[index.length];
        for (int ii = 0; ii < index.length; ii++) {
            if (index[ii] < 0) {
                result[ii] = getNaN();
            } else {
                result[ii] = getValue(index[ii]);
            }
        }
        return result;
    }

    /**
     * Sets the value of the grid at the position defined by the given coordinates.
     * 
     * @param x The x position.
     * @param y The y position.
     * @param value The new value.
     */
    public void setValue(double x, double y, double value) {
        setValue(geo.getIndex(x, y), value);
    }
    /**
     * Sets the value of the grid at the given raster position.
     * 
     * @param x The x position.
     * @param y The y position.
     * @param value The new value.
     */
    public void setValue(int x, int y, double value) {
        setValue(geo.getIndex(x, y), value);
    }
    /**
     * Sets the values of the grid at the position defined by the given indexes and values.
     * 
     * @param index The position index.
     * @param value The value array.
     */
    public void setValue(int[] index, double[] value) {
        // The check runs before writing, so a length mismatch leaves the grid untouched.
        if (index.length != value.length) {
            throw new IllegalArgumentException("Index sample array and value array do not match");
        }
        for (int ii = 0; ii < index.length; ii++) {
            setValue(index[ii], value[ii]);
        }
    }

    /**
     * Sets an identical value of the grid at the positions defined by the given indexes and values.
     * 
     * @param index The position index.
     * @param value The value.
     */
    public void setValue(int[] index, double value) {
        for (int ii = 0; ii < index.length; ii++) {
            setValue(index[ii], value);
        }
    }

    /**
     * Sets the value of the grid at the position defined by the given index.
     * 
     * @param index The position index.
     * @param value The new value.
     */
    public abstract void setValue(int index, double value);

    /**
     * Parses the text and sets the value at the given index. The nodata text or
     * value is stored as <code>NaN</code>.
     * 
     * @param index The position index.
     * @param text The value as text.
     * @param nodata The nodata value as text.
     */
    public void setValue(int index, String text, String nodata) {
        // nodata must itself parse as a number. A literal text match is caught first, and numeric
        // equality also catches spellings such as "-9999.0" against "-9999".
        double val, nodataNum = Double.parseDouble(nodata);
        if (text.equals(nodata)) {
            val = getNaN();
        } else {
            val = Double.parseDouble(text);
            if (val == nodataNum) {
                val = getNaN();
            }
        }
        setValue(index, val);
    }

    /**
     * NaN means no value yet, so the first defined value sets both bounds. Undefined values never
     * change them.
     */
    protected void updateMinMax(double value) {
        if (!isNaN(value) && (isNaN(max) || value > max)) {
            max = value;
        }
        if (!isNaN(value) && (isNaN(min) || value < min)) {
            min = value;
        }
    }

    /**
     * Replaces the old value in the grid with the new value.
     * 
     * @param oldValue The old value
     * @param newValue The new value.
     */
    public void replace(double oldValue, double newValue) {
        // This uses exact comparison. If the grid's NaN is Double.NaN, undefined cells never
        // match.
        for (int ii = 0; ii < getLength(); ii++) {
            if (getValue(ii) == oldValue) {
                setValue(ii, newValue);
            }
        }
        // Bounds are recomputed in full, because a replaced value may have been the old minimum or
        // maximum.
        doStatistics();
    }

    /**
     * Intialises the grid with a single new value. Sets every grid cell to this value.
     * 
     * @param value The new value.
     */
    public void initialiseGrid(double value) {
        for (int ii = 0; ii < getLength(); ii++) {
            setValue(ii, value);
        }
        // Bounds are set directly rather than by scanning. If value is the grid's NaN, both bounds
        // become that NaN.
        max = value;
        min = value;
    }

    /**
     * @return The number of elements in the grid.
     */
    public abstract int getLength();

    /**
     * @return The maximum value of the grid (calculated with {@link #doStatistics()}.
     */
    public double getMax() {
        return max;
    }

    /**
     * @return The minimum value of the grid (calculated with {@link #doStatistics()}.
     */
    public double getMin() {
        return min;
    }

    public double getArea(int count) {
        // For example, 10 cells of 25 by 25 give 6250 in squared coordinate units.
        return count * geo.getCellSizeX() * geo.getCellSizeY();
    }

    /**
     * Returns <code>true</code> if the value at the given index is not defined.
     * 
     * @param index The array index.
     * @return <code>true</code> if the value at the given index is not defined.
     */
    public abstract boolean isNaN(int index);

    /**
     * Returns <code>true</code> if the value is not defined.
     * 
     * @param value The value.
     * @return <code>true</code> if the value is not defined.
     */
    public abstract boolean isNaN(double value);

    /**
     * Returns the <code>NaN</code> representation of the grid.
     */
    public abstract double getNaN();

    public GridGeometry getGeometry() {
        return geo;
    }

    public void load(File f) throws FileNotFoundException, IOException, ParseException {
        // Only a ".tif" ending, in any letter case, selects TIFF. ".tiff" and every other name are
        // read as an ASCII grid.
        if (f.getName().toLowerCase().endsWith(".tif")) {
            loadTiff(f);
        } else {
            loadAscii(f);
        }
    }

    protected void loadTiff(File f) throws FileNotFoundException, IOException, ParseException {
        SeekableStream stream = new FileSeekableStream(f);
        ImageDecoder d = ImageCodec.createImageDecoder("tiff", stream, null);
        WritableRaster raster = (WritableRaster) d.decodeAsRaster(0);
        // Dateinamen der Welt-Datei ableiten (erster und letzter Buchstabe der Erweiterung ergänzt um "w").
        String ext = "tif";
        // For "tif" this gives "tfw", so dem.tif pairs with dem.tfw in the same directory.
        String worldext = ext.substring(0, 1) + ext.substring(ext.length() - 1) + "w";
        String fn = f.getName();
        // A name without a dot makes lastIndexOf return -1, and substring then throws.
        File worldfile = new File(f.getParentFile(), fn.substring(0, fn.lastIndexOf(".")) + "." + worldext);
        geo = new GridGeometry(worldfile, raster.getWidth(), raster.getHeight());
        initialise(geo);
        int index = 0;
        // Bounds are reset before filling, so values from a previous grid do not survive.
        min = getNaN();
        max = getNaN();
        double[] array = new double[1];
        // Row-major order with the top row first: index = yy * width + xx. This is the same order
        // writeGridAscii writes.
        for (int yy = 0; yy < raster.getHeight(); yy++) {
            for (int xx = 0; xx < raster.getWidth(); xx++) {
                // array is reused for every pixel; only band 0 is read.
                setValue(index, raster.getPixel(xx, yy, array)[0]);
                index++;
            }
        }
        setFile(f);
    }

    /**
     * Loads the grid from an ASCII grid file.
     * 
     * @param f The file.
     * @throws IOException
     * @throws NumberFormatException
     */
    public void loadAscii(File f) throws FileNotFoundException, IOException, ParseException {
        int ncols;
        int nrows;
        double xcorner;
        double ycorner;
        double cellsize;
        String text;

        boolean isCorner, hasNODATA = false;

        BufferedReader fr = new BufferedReader(new FileReader(f));
        // Header keys are case-insensitive. The separator is a space, or a tab when the first line
        // contains no space, and it applies to the whole file. An empty file fails here.
        String firstline = fr.readLine().trim();
        String separator = " ";
        if (firstline.indexOf(separator) < 0) {
            separator = "\t";
        }
        StringTokenizer tok = new StringTokenizer(firstline, separator);
        text = tok.nextToken().toLowerCase();
        // The value is parsed before the key is checked, so a bad number raises
        // NumberFormatException rather than ParseException.
        ncols = Integer.parseInt(tok.nextToken());
        if (!text.equals("ncols")) {
            throw new ParseException("Illegal GridAscii file format", 1);
        }
        tok = new StringTokenizer(fr.readLine(), separator);
        text = tok.nextToken().toLowerCase();
        nrows = Integer.parseInt(tok.nextToken());
        if (!text.equals("nrows")) {
            throw new ParseException("Illegal GridAscii file format", 2);
        }
        tok = new StringTokenizer(fr.readLine(), separator);
        text = tok.nextToken().toLowerCase();
        xcorner = Double.parseDouble(tok.nextToken());
        // The x key decides between corner and center, and the y key must use the same convention.
        if (text.equals("xllcorner")) {
            isCorner = true;
        } else if (text.equals("xllcenter")) {
            isCorner = false;
        } else {
            throw new ParseException("Illegal GridAscii file format", 3);
        }
        tok = new StringTokenizer(fr.readLine(), separator);
        text = tok.nextToken().toLowerCase();
        ycorner = Double.parseDouble(tok.nextToken());
        if ((text.equals("yllcorner") && isCorner) || (text.equals("yllcenter") && !isCorner)) // At this point, xllcorner an xllcenter are consistent.
        // Now it must be checked, if yllcorner an yllcenter are consistent.
        {
        } else {
            if (!(text.equals("yllcorner") || text.equals("yllcenter"))) {
                throw new ParseException("Illegal GridAscii file format", 3);
            } else {
                throw new ParseException("Illegal GridAscii file format", 3);
            }
        }
        tok = new StringTokenizer(fr.readLine(), separator);
        text = tok.nextToken().toLowerCase();
        cellsize = Double.parseDouble(tok.nextToken());
        if (!text.equals("cellsize")) {
            throw new ParseException("Illegal GridAscii file format", 2);
        }
        String line = fr.readLine();
        String nodata;
        double nodataNum;
        tok = new StringTokenizer(line, separator);
        text = tok.nextToken().toLowerCase();
        // The NODATA_VALUE line is optional. Without it, -9999 is used, and the line already read
        // is kept as the first data line.
        if (text.toLowerCase().equals("nodata_value")) {
            nodata = tok.nextToken();
            nodataNum = Double.parseDouble(nodata);
            hasNODATA = true;
        } else {
            nodata = "-9999";
            nodataNum = -9999;
            hasNODATA = false;
        }
        // Position of grid is allways the center of the lower left cell.
        if (isCorner) {
            xcorner += cellsize / 2;
            ycorner += cellsize / 2;
        }
        geo = new GridGeometry(ncols, nrows, new Coordinates2D(xcorner, ycorner), cellsize);
        initialise(geo);
        int index = 0;
        if (hasNODATA) {
            line = fr.readLine();
        }
        min = getNaN();
        max = getNaN();
        // Line breaks carry no meaning here; values fill consecutive indexes in file order.
        while (line != null) {
            tok = new StringTokenizer(line, separator);
            while (tok.hasMoreTokens()) {
                text = tok.nextToken();
                setValue(index, text, nodata);
                index++;
            }
            line = fr.readLine();
        }
        setFile(f);
    }

    /**
     * The format "0" has no fraction digits, so values are written rounded to whole numbers.
     */
    public void writeGridAscii(File f) throws IOException {
        writeGridAscii(f, "0");
    }

    /**
     * Speichert das Gitter im ArcGrid-Format. Das Format sollte kompatibel mit ArcView sein.
     * 
     * @param f Datei in der das Gitter gespeichert werden soll.
     * @param format MUSS mit 0 beginnen. Beispiel: <code>"0.0#"</code> liefert bis zu 2 Nachkommastellen.
     * @throws IOException
     */
    public void writeGridAscii(File f, String format) throws IOException {
        int ncols, nrows;
        double xcorner, ycorner;
        ncols = geo.getWidth();
        nrows = geo.getHeight();
        xcorner = geo.getCorner().x;
        ycorner = geo.getCorner().y;
        // The decimal point is fixed to '.', so the output does not depend on the default locale.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        DecimalFormat numForm = new DecimalFormat(format, dfs);
        FileWriter fw = new FileWriter(f);
        fw.write("NCOLS         " + ncols + "\n");
        fw.write("NROWS         " + nrows + "\n");
        fw.write("XLLCENTER     " + xcorner + "\n");
        fw.write("YLLCENTER     " + ycorner + "\n");
        fw.write("CELLSIZE      " + geo.getCellSizeX() + "\n");
        // Undefined cells are always written as -9999, whatever nodata value was read on load.
        fw.write("NODATA_VALUE  -9999\n");
        for (int ii = 0; ii < getLength(); ii++) {
            if (isNaN(ii)) {
                fw.write("-9999 ");
            } else {
                fw.write(numForm.format(getValue(ii)) + " ");
            }
            // A line break follows every width values, so each text line holds one grid row.
            if ((ii + 1) % geo.getWidth() == 0) {
                fw.write("\n");
            }
        }
        fw.close();
    }

    public BufferedImage getAsImage() {
        return getAsImage(COLOR);
    }

    public BufferedImage getAsImage(int colormode) {
        return getAsImage(colormode, false);
    }

    public BufferedImage getAsImage(int colormode, boolean forcenew) {
        // Only a colour mode change or forcenew rebuilds the image. Changed cell values need
        // forcenew.
        if (image == null || this.colormode != colormode || forcenew) {
            image = createImage(colormode, getMin(), getMax());
            this.colormode = colormode;
        }
        return image;
    }

    /**
     * A cached image in the same mode is returned even when min and max differ.
     */
    public BufferedImage getAsImage(int colormode, double min, double max) {
        if (image == null || this.colormode != colormode) {
            image = createImage(colormode, min, max);
            this.colormode = colormode;
        }
        return image;
    }

    public BufferedImage getAsImage(int colormode, double min, double max, boolean forcenew) {
        if (image == null || this.colormode != colormode || forcenew) {
            image = createImage(colormode, min, max);
            this.colormode = colormode;
        }
        return image;
    }

    /**
     * Creates a {@link BufferedImage} from the raster data of the grid.
     * 
     * @param colormode The color scheme for the three channel image. Possible values are <code>{@link #GRAY}</code>,
     *            <code>{@link #COLOR}</code>, <code>{@link #RAINBOW}</code> and <code>{@link #BLUE_RED}</code>
     * @return The RGB image with transparency.
     */
    private BufferedImage createImage(int colormode, double dispMin, double dispMax) {
        BufferedImage bi = new BufferedImage(getGeometry().getWidth(), getGeometry().getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        int trans = new Color(0, 0, 0, 0).getRGB();
        int rgb;
        double value, range = dispMax - dispMin;
        float val1 = 0, val2 = 0;
        for (int xx = 0; xx < bi.getWidth(); xx++) {
            for (int yy = 0; yy < bi.getHeight(); yy++) {
                // Undefined cells become fully transparent.
                if (isNaN(getValue(xx, yy))) {
                    rgb = trans;
                } else if (colormode == GRAY) {
                    // Invert gray scale
                    val1 = (float) (0.9 - 0.8 * (getValue(xx, yy) - dispMin) / range);
                    val1 = Math.min(Math.max(val1, 0.1f), 0.9f);
                    rgb = Color.HSBtoRGB(0, 0, val1);
                } else if (colormode == COLOR) {
                    value = getValue(xx, yy);
                    // Hue runs from 0.9 at dispMin to 0.1 at dispMax and is clamped. With dispMin
                    // 0 and dispMax 100, a value of 50 gives hue 0.5.
                    val1 = (float) (0.9 - 0.8 * (value - dispMin) / range);
                    val1 = Math.min(Math.max(val1, 0.1f), 0.9f);
                    rgb = Color.HSBtoRGB(val1, 1, 1);
                } else if (colormode == RAINBOW) {
                    // Hue runs from red (0) at dispMin to violet (0.8) at dispMax and is clamped.
                    val1 = (float) (0.8 * (getValue(xx, yy) - dispMin) / range);
                    val1 = Math.min(Math.max(val1, 0f), 0.8f);
                    rgb = Color.HSBtoRGB(val1, 1, 1);
                } else if (colormode == BLUE_RED) {
                    val1 = (float) (0.98 * (getValue(xx, yy) - dispMin) / range);
                    val1 = Math.min(Math.max(val1, 0.01f), 0.98f);
                    // Red rises as blue falls. Both stay within 0.01 to 0.98, so neither channel
                    // reaches 0 or 1.
                    val2 = 0.99f - val1;
                    rgb = new Color(val1, 0, val2).getRGB();
                } else {
                    rgb = trans;
                }
                bi.setRGB(xx, yy, rgb);
            }
        }
        return bi;
    }

    /**
     * Returns an array of positions (array indexes) around the given center point.
     * 
     * @param x The X-position of the center point (center of sampe area).
     * @param y The Y-position of the center point (center of sampe area).
     * @param w The number of columns around the center point.
     * @param h Number of rows around the center point.
     * @return The sample index.
     */
    public int[] getSample(int x, int y, int w, int h) {
        return geo.getSample(x, y, w, h);
    }

    /**
     * Returns an array of positions (array indexes) around the given center point.
     * 
     * @param idx The array index of the center point (center of sampe area)
     * @param w Number of columns around the center point.
     * @param h Number of rows around the center point.
     * @return The sample index.
     */
    public int[] getSample(int idx, int w, int h) {
        return geo.getSample(idx, w, h);
    }

    /**
     * Recomputes the bounds from scratch, so values no longer in the grid stop counting. A grid
     * with no defined values leaves both bounds NaN.
     */
    public void doStatistics() {
        min = getNaN();
        max = getNaN();
        for (int ii = 0; ii < getLength(); ii++) {
            updateMinMax(getValue(ii));
        }
    }

    /**
     * Counts the number pixels equal to the given value. Uses {@link #EQ}.
     * 
     * @param value The value.
     * @return The number of matches.
     */
    public int count(double value) {
        return count(value, EQ);
    }

    /**
     * Counts the number pixels which matches the given value. The operator is one of the following: {@link #EQ},
     * {@link #LE}, {@link #LT}, {@link #SE}, {@link #ST} and {@link #NE}.
     * 
     * @param value The value.
     * @param compare The operator, see above.
     * @return The number of matches.
     */
    public int count(double value, int compare) {
        // Every comparison with Double.NaN is false except !=. So NE counts undefined cells when
        // the grid's NaN is Double.NaN, and the other operators never do.
        int count = 0;
        for (int ii = 0; ii < getLength(); ii++) {
            switch (compare) {
                case EQ: {
                    if (getValue(ii) == value) {
                        count++;
                    }
                    break;
                }
                case LE: {
                    if (getValue(ii) >= value) {
                        count++;
                    }
                    break;
                }
                case LT: {
                    if (getValue(ii) > value) {
                        count++;
                    }
                    break;
                }
                case SE: {
                    if (getValue(ii) <= value) {
                        count++;
                    }
                    break;
                }
                case ST: {
                    if (getValue(ii) < value) {
                        count++;
                    }
                    break;
                }
                case NE: {
                    if (getValue(ii) != value) {
                        count++;
                    }
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Keys are the distinct defined values in ascending order, each mapped to its cell count.
     * Values are skipped by Double.isNaN, not by the grid's isNaN.
     */
    public TreeMap<Double, Integer> getHistogram() {
        TreeMap<Double, Integer> res = new TreeMap<Double, Integer>();
        for (int ii = 0; ii < getLength(); ii++) {
            if (!Double.isNaN(getValue(ii))) {
                if (res.get(getValue(ii)) == null) {
                    res.put(getValue(ii), 1);
                } else {
                    res.put(getValue(ii), res.get(getValue(ii)) + 1);
                }
            }
        }
        return res;
    }

}
