/*
 * Shows a raster background with optional foreground layers in a Swing panel, draws vector shapes
 * and text over it, and turns mouse input into pan, zoom, drawing, selection and drag-to-move
 * actions. Screen pixels map to image pixels through the corner offset and the total zoom, which
 * is the fit-to-panel factor from getPanelZoom times the user zoom; an optional GridGeometry maps
 * image pixels on to real coordinates. The status mode decides what each mouse event does. A press
 * records drag0 and may switch to a move mode, drags pan, sketch or move shapes, and a release
 * commits the result and resets the drag state. Shapes live in three parallel lists plus the
 * in-progress geo, and are painted in the order background, foreground layers, unselected,
 * selected, texts, in-progress. Results leave through ActionProvider actions, an ActionListener or
 * an ImageListener.
 */
package at.grid.gui;

import at.grid.data.Box2D;
import at.grid.data.Coordinates2D;
import at.grid.data.grid.AbstractDataGrid;
import at.grid.data.grid.GridGeometry;
import at.grid.gui.event.Action;
import at.grid.gui.event.ActionListener;
import at.grid.gui.event.ActionProvider;
import at.grid.util.ImageHelper;
import at.grid.util.Util;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.QuadCurve2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * The panel is its own mouse, motion and wheel listener, so every mode change only needs a new
 * status value; the event methods branch on it.
 */
public class ImagePanel extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener {
    /**
     * Mode values held in status and set through setStatus. The numbers are distinct but do not
     * follow declaration order, so code tests them by name and never by range.
     */
    public static final int PAN = 1;
    public static final int DRAW_POINT = 2;
    public static final int DRAW_LINE = 3;
    public static final int DRAW_POLYGON = 4;
    
    public static final int DRAW_FREE = 7;
    public static final int DRAW_ARROW = 8;
    public static final int DRAW_CIRCLE = 9;
    public static final int DRAW_CLOUD = 10;
    public static final int DRAW_STAR = 11;
    public static final int DRAW_RECT = 12;
    
    public static final int MOVEOBJECT = 5;  // move geometry by dragging it
    public static final int MOVELABEL = 13;  // move label by dragging it
    public static final int MEASURE = 6;
    public static final int DRAW_BLACK = 14;
    /**
     * Base font size; setIconScale multiplies it, and drawGeometry and getLabelpoint scale the
     * derived font further by zoom.
     */
    private final float FONT_SIZE = 12f;
    /**
     * Its size drives getPanelZoom, getImageWidth/Height and the getWidth/getHeight fallbacks, so
     * most coordinate maths changes when it is replaced or set to null.
     */
    BufferedImage backgroundImage;
    /**
     * Keyed by caller code; a second image under the same code replaces the first. paintComponent
     * draws them in HashMap iteration order, so no stacking order among them is set.
     */
    Map<String, BufferedImage> foregroundImages = new HashMap<String, BufferedImage>(); // code -> image
    /**
     * User zoom, multiplied by getPanelZoom for every screen/image conversion. The wheel,
     * zoomIn/zoomOut, setZoom and zoomTo change it.
     */
    double zoom = 1;
    /**
     * Lower bound applied only by zoom() and mouseWheelMoved, and only while minZoomEnabled is
     * true; setZoom and zoomTo do not clamp.
     */
    double minZoom = 0.25;
    boolean minZoomEnabled = false;
    /**
     * Each zoom-in step multiplies zoom by this and each zoom-out step divides by it, e.g. 1 → 1.5
     * → 2.25, and back 2.25 → 1.5.
     */
    double zoomfactor = 1.5;
    
    /**
     * Maps image pixels to real coordinates; while null, image2real returns the image pixel values
     * unchanged and the coordinate label shows image pixels.
     */
    GridGeometry geometry = null;
    /**
     * Offset in image pixels added before scaling: screen = (image + corner) × totalZoom. Panning
     * right or down makes it larger; showing a part further right in the image makes it negative.
     */
    Point corner = new Point(0, 0);
    /**
     * Screen point of the current press, or null when no press is in progress. In DRAW_FREE,
     * MOVEOBJECT and MOVELABEL every drag event moves it to the current mouse point, so each step
     * is measured from the previous event, not from the press.
     */
    Point drag0; // drag start
    /**
     * The press point in image pixels as a JTS point, used by mousePressed to test whether the
     * press falls on a selected shape.
     */
    Geometry jts_drag0; // drag start
    /**
     * Copy of corner taken at the first pan drag event; pan offsets are measured from it, not from
     * the previous event. Null means the next pan drag takes a fresh copy, which is why zooming
     * and every press reset it.
     */
    Point dragCorner = new Point(corner); // corner at dragging start
    /**
     * Becomes true at the first drag event that really moves the mouse; mouseReleased sends move
     * actions only when it is set, so a plain click in a move mode moves nothing.
     */
    boolean dragged = false;
    JLabel lblCoordinates;
    JLabel lblInfo;
    /**
     * Last screen position passed to showCoordinates, reused by the no-argument overload.
     */
    int lastImageX;
    int lastImageY;
    /**
     * Current interaction mode, one of the constants above; mousePressed and mouseReleased also
     * switch it between PAN, MOVELABEL and MOVEOBJECT.
     */
    int status;
    ActionProvider actionProvider = null;
    /**
     * Optional callbacks; each is fired only when set and when actionProvider (or, for the two
     * move actions, actionListener) is set as well.
     */
    Action geometryAction = null;
    Action selectionAction = null;
    Action dropAction = null;
    Action clickAction = null;
    Action rightclickAction = null;
    Action moveAction = null;
    Action moveLabelAction = null;
    /**
     * The shape under construction. setStatus clears and retypes it, mouse handlers add points to
     * it, and paintComponent draws it last so it sits on top.
     */
    SimpleGeometry geo = new SimpleGeometry(BasicGeometry.UNKNOWN);
    /**
     * Parallel with geometryreference and jts_geometries: the same index refers to the same shape
     * in all three, and mouseClicked and mousePressed read jts_geometries by the index of
     * geometries.
     */
    ArrayList<SimpleGeometry> geometries = new ArrayList<SimpleGeometry>();
    ArrayList geometryreference = new ArrayList();
    ArrayList<Geometry> jts_geometries = new ArrayList<Geometry>();
    /**
     * Free texts placed in screen pixels; they do not move with pan or zoom.
     */
    ArrayList<ImageText> texts = new ArrayList<ImageText>();
    /**
     * These are read while fields initialise, before the constructor body sets logger, hence the
     * logger fallback inside readIcon(String).
     */
    Image position = readIcon("position.png");
    Image position_sel = readIcon("position_sel.png");
    Image position_off = readIcon("position_off.png");
    Font font = new Font("Arial", Font.BOLD, (int) FONT_SIZE);
    ActionListener actionListener;
    ImageListener imageListener;
    boolean fullExtent = false;
    private float iconscale = 1;
    /**
     * Combined in drawing and hit testing as displayScale × panelZoom / 0.15; with the default
     * 0.25 and a panel zoom of 1 that factor is about 1.667.
     */
    double displayScale = 0.25;
    public AbstractDataGrid datagrid = null;
    private boolean dragable = true;
    private float transparency = 1f;
    private boolean scaleIcons = true;
    private int iconMinimumSize = 0;
    private int iconSize = 30;
    /**
     * Shared instance handed out by getInstance; the constructors do not set it.
     */
    private static ImagePanel panel = null;
    private boolean allowMoveLabel = true;
    private boolean allowMoveGeometry = true;
    private boolean allowZoom = true;
    /**
     * 0 means the live panel size is used. A positive value forces the width (and, through the
     * image aspect, the height) used by getWidth, getHeight and getPanelZoom; getAsBufferedImage
     * sets it while it renders.
     */
    private int displayWidth = 0;
    private Logger logger = null;

    public ImagePanel(Logger log) {
        this.logger = log;
        // setStatus(PAN) clears geo and hides its vertices, so vertex display is turned back on
        // afterwards for the next drawing mode.
        setBackground(Color.white);
        setStatus(PAN);
        geo.setShowVerteces(true);
        addMouseMotionListener(this);
        addMouseListener(this);
        addMouseWheelListener(this);
        createDropTarget();
    }

    public ImagePanel() {
        this(Logger.getLogger(ImagePanel.class.getName()));
    }

    public ImagePanel(Logger log, boolean minZoomEnabled) {
        this(log);
        // Set after the main constructor, so minZoom is not applied during construction; it
        // affects only later zoom steps.
        this.minZoomEnabled = minZoomEnabled;
    }

    public static ImagePanel getInstance() {
        // Created on the first call; later calls return the same panel whatever logger they pass.
        if (panel == null) {
            panel = new ImagePanel(Logger.getLogger(ImagePanel.class.getName()));
        }
        return panel;
    }

    public static ImagePanel getInstance(Logger log) {
        if (panel == null) {
            // The given logger is used only when this call creates the panel.
            panel = new ImagePanel(log);  // with logging
        }
        return panel;
    }

    public void createDropTarget() {
    }

    public ActionProvider getActionProvider() {
        return actionProvider;
    }

    public Action getDropAction() {
        return dropAction;
    }

    public void setBackgroundColor(Color c) {
        this.setBackground(c);
    }

    public Image readIcon(String name) {
        Image i;
        try {
            // The name resolves relative to this class's package; a missing or unreadable resource
            // is logged and gives null, so callers must allow a null icon.
            i = ImageIO.read(ImagePanel.class.getResource(name));
            return i;
        } catch (Exception ex) {
            // The icon fields are read before the constructor sets logger.
            (logger != null ? logger : Logger.getLogger(ImagePanel.class.getName()))
                    .severe("Cannot read icon '" + name + "' " + ex.getMessage());
        }
        return null;
    }

    /**
     * read Image from file
     */
    public static Image readIcon(File file) {
        Image i;
        try {
            // A path that is not a regular file gives null without logging; load errors are logged
            // and also give null.
            if (!file.isFile()) {
                return null;
            }
            i = ImageHelper.loadImage(file);
            return i;
        } catch (Exception ex) {
            Logger.getLogger(ImagePanel.class.getName()).log(Level.SEVERE, "Cannot read icon '" + file.getAbsolutePath() + "'", ex);
        }
        return null;
    }

    public void setActionListener(ActionListener l) {
        this.actionListener = l;
    }

    public void setImageListener(ImageListener l) {
        this.imageListener = l;
    }

    public void setActionProvider(ActionProvider prov) {
        this.actionProvider = prov;
    }

    public void setGeometryAction(Action act) {
        this.geometryAction = act;
    }

    public void setSelectionAction(Action act) {
        this.selectionAction = act;
    }

    public void setDropAction(Action act) {
        this.dropAction = act;
    }

    public void setClickAction(Action act) {
        this.clickAction = act;
    }

    public void setRightclickAction(Action act) {
        this.rightclickAction = act;
    }

    public void setMoveAction(Action act) {
        this.moveAction = act;
    }

    public void setMoveLabelAction(Action act) {
        this.moveLabelAction = act;
    }

    public void setDragable(boolean drag) {
        this.dragable = drag;
    }

    public void setScaleIcons(boolean scale) {
        this.scaleIcons = scale;
    }

    public void setIconMinimumSize(int px) {
        this.iconMinimumSize = px;
    }

    public void setDisplayScale(double scale) {
        this.displayScale = scale;
    }

    public void setIconSize(int sz) {
        this.iconSize = sz;
    }

    public void setIconScale(double sc) {
        setIconScale((float) sc);
    }

    public boolean isAllowMoveLabel() {
        return allowMoveLabel;
    }

    public void setAllowMoveLabel(boolean allowMoveLabel) {
        this.allowMoveLabel = allowMoveLabel;
    }

    public boolean isAllowMoveGeometry() {
        return allowMoveGeometry;
    }

    public void setAllowMoveGeometry(boolean allowMoveGeometry) {
        this.allowMoveGeometry = allowMoveGeometry;
    }

    public boolean isAllowZoom() {
        return allowZoom;
    }

    public void setAllowZoom(boolean allowZoom) {
        this.allowZoom = allowZoom;
    }

    public void setCoordinatesLabel(JLabel lblCoordinates) {
        this.lblCoordinates = lblCoordinates;
    }

    public void setInfoLabel(JLabel lblInfo) {
        this.lblInfo = lblInfo;
    }

    /**
     * Nur sinnvoll fuer Thumbnails, bei welchen setGeometry aufgerufen werden kann!
     */
    public void setInfoLabel(AbstractDataGrid gd, JLabel lblInfo) {
        // Setting datagrid makes showCoordinates write the grid value under the mouse into
        // lblInfo, so lblInfo must be set as well, as this overload does.
        this.lblInfo = lblInfo;
        this.datagrid = gd;
    }

    /**
     * Shows the coordinates under the last known mouse position.
     */
    public void showCoordinates() {
        showCoordinates(lastImageX, lastImageY);
    }

    public void showCoordinates(int x, int y) {
        // Stored so showCoordinates() can refresh the display later, e.g. after the geometry
        // changes.
        lastImageX = x;
        lastImageY = y;
        Point p;
        // With a geometry the label shows real coordinates, otherwise image pixels; both are
        // truncated to int for the label and the listener.
        if (hasGeometry()) {
            Coordinates2D c = image2real(screen2Image(x, y));
            p = new Point(c.x, c.y);
        } else {
            p = screen2Image(x, y);
        }
        if (lblCoordinates != null) {
            lblCoordinates.setText((int) p.x + " / " + (int) p.y);
        }
        if (imageListener != null) {
            imageListener.imagePosition((int) p.x, (int) p.y);
        }

        if (datagrid != null) {
            // Any failure of the lookup, such as a point outside the grid, shows "-" instead of a
            // value; values are rounded to two decimals.
            try {
                double v = datagrid.getValue(p.x, p.y);
                lblInfo.setText(Double.toString(Util.round(v, 2)));
            } catch (Exception e) {
                lblInfo.setText("-");
            }
        }
    }

    public void setIconPosition(File f) {
        // A path that is not a file gives null and so clears the icon, unlike setPositionIcons,
        // which keeps the old icon for null arguments.
        position = readIcon(f);
    }

    public void setIconPositionSel(File f) {
        position_sel = readIcon(f);
    }

    public void setIconPositionInactive(File f) {
        position_off = readIcon(f);
    }

    @Deprecated
    public void setColor(Color c) {
    }

    @Deprecated
    public void setColorSel(Color c) {
    }

    @Deprecated
    public void setColorInactive(Color c) {
    }

    @Deprecated
    public void setColorEdit(Color c) {
    }

    @Deprecated
    public void setColors(Color c, Color c_edit, Color c_off, Color c_sel) {
    }

    /**
     * Geometry of background image (not of foreground images).
     */
    public void setGeometry(double cornerx, double cornery, double size) {
        // The grid size comes from getWidth/getHeight, which fall back to the background image
        // size when the panel has no size yet.
        this.geometry = new GridGeometry(getWidth(), getHeight(), new Coordinates2D(cornerx, cornery), size);
    }

    public void setGeometry(GridGeometry geo) {
        this.geometry = geo;
    }

    public boolean hasGeometry() {
        return this.geometry != null;
    }

    public GridGeometry getGeometry() {
        return geometry;
    }

    public void setBackgroundTransparency(float t) {
        this.transparency = t;
    }

    /**
     * Converts a point on the panel to image coordinates
     */
    public Point screen2Image(int x, int y) {
        // Inverse of image2screen: divide by total zoom, then subtract corner. Example: panel zoom
        // 0.5, zoom 2, corner.x −100, screen x 50 gives 50 / 1 + 100 = 150.
        double panelZoom = getPanelZoom();
        Point p = new Point();
        // Integer.MIN_VALUE marks an axis to skip.
        if (x != Integer.MIN_VALUE) {
            p.x = ((double) x) / (panelZoom * zoom) - corner.x;
        }
        if (y != Integer.MIN_VALUE) {
            p.y = ((double) y) / (panelZoom * zoom) - corner.y;
        }
        return p;
    }

    /**
     * Example matching screen2Image: image x 150 with corner.x −100 and total zoom 1 gives (150 −
     * 100) × 1 = 50.
     */
    public Point image2screen(double x, double y) {
        double panelZoom = getPanelZoom();
        Point p = new Point();
        p.x = (x + corner.x) * panelZoom * zoom;
        p.y = (y + corner.y) * panelZoom * zoom;
        return p;
    }

    /**
     * scale a value from image to screen scale
     * If you want to scale from screen to image scale, use scaleScreen2image
     */
    public double scaleImage2screen(double v) {
        // Scales a length only; unlike image2screen it adds no corner offset, so use it for widths
        // and distances, not positions.
        return v * getPanelZoom() * zoom;
    }

    /**
     * scale a value from screen to image scale
     * If you want to scale from image to screen scale, use scaleImage2screen
     */
    public double scaleScreen2image(double v) {
        return v / (getPanelZoom() * zoom);
    }

    /**
     * image pixel to real coordinates
     */
    public Coordinates2D image2real(Point p) {
        return image2real(p.x, p.y);
    }

    public Coordinates2D image2real(double x, double y) {
        if (this.geometry == null) {
            return new Coordinates2D(x, y);
        } else {
            // The pixel position is truncated to int before the lookup, so fractional image
            // coordinates give the real coordinates of their pixel corner.
            return geometry.getCoordinates((int) x, (int) y);
        }
    }

    /**
     * The pixels of i replace those of out; a null i clears out.
     */
    protected void setImage(BufferedImage out, BufferedImage i) {
        // Clearing first makes pixels not covered by i transparent; out keeps its size, so a
        // larger i is cut at the edges of out.
        Graphics2D g2 = out.createGraphics();
        g2.setComposite(AlphaComposite.Clear);
        g2.fillRect(0, 0, out.getWidth(), out.getHeight());
        g2.setComposite(AlphaComposite.SrcOver);
        if (i != null) {
            g2.drawImage(i, 0, 0, this);
        }
        g2.dispose();
        repaint();
    }

    public void setBackgroundImage(File f) throws IOException {
        setBackgroundImage(ImageIO.read(f));
    }

    public void setBackgroundImage(File f, double rotationangle) throws IOException {
        setBackgroundImage(ImageIO.read(f), rotationangle);
    }

    public void removeBackgroundImage() {
        backgroundImage = null;
    }

    public void setBackgroundImage(BufferedImage i) {
        setBackgroundImage(i, 0);
    }

    /**
     * sets image as background but does NOT clone it!!
     */
    public void setBackgroundImageObject(BufferedImage i) {
        // Keeps the caller's object and does not repaint; later changes to i show at the next
        // repaint.
        this.backgroundImage = i;
    }

    public void setBackgroundImage(BufferedImage i, double rotationangle) {
        // Every non-null image is drawn into a new ARGB buffer, so later changes to the caller's
        // image do not reach the panel.
        if (i == null) {
            backgroundImage = null;
        } else {
            if (rotationangle != 0) {
                // Each branch rotates about the image centre: move to the new canvas centre,
                // rotate, then move back by the old centre.
                int width = i.getWidth();
                int height = i.getHeight();
                double diag = Math.sqrt(width * width + height * height);
                AffineTransform at1 = new AffineTransform();
                // Quarter turns swap width and height, e.g. 300×400 becomes 400×300. Other angles
                // than 90, 180 and 270 get a square canvas as wide as the diagonal (500 for
                // 300×400) so the rotated corners fit.
                if (rotationangle == 90 || rotationangle == 270) {
                    backgroundImage = new BufferedImage(height, width, BufferedImage.TYPE_INT_ARGB);
                    at1.translate(height / 2, width / 2);
                    at1.rotate(Math.toRadians(rotationangle));
                    at1.translate(-width / 2, -height / 2);
                } else if (rotationangle == 180) {
                    backgroundImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                    at1.translate(width / 2, height / 2);
                    at1.rotate(Math.toRadians(rotationangle));
                    at1.translate(-width / 2, -height / 2);
                } else {
                    backgroundImage = new BufferedImage((int) diag, (int) diag, BufferedImage.TYPE_INT_ARGB);
                    at1.translate(diag / 2, diag / 2);
                    at1.rotate(Math.toRadians(rotationangle));
                    at1.translate(-diag / 2, -diag / 2);
                }
                Graphics2D g2 = backgroundImage.createGraphics();
                g2.drawImage(i, at1, this);
                g2.dispose();
            } else {
                // Without rotation the image is copied pixel for pixel into an ARGB buffer of the
                // same size.
                backgroundImage = new BufferedImage(i.getWidth(this), i.getHeight(this), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = backgroundImage.createGraphics();
                g2.drawImage(i, 0, 0, this);
                g2.dispose();
            }
        }
        repaint();
    }

    public void clearBackgroundImage() {
        this.backgroundImage = null;
        repaint();
    }

    public void addForegroundImage(String code, BufferedImage i) {
        if (i == null) {
            return;
        }
        // Copied into ARGB so layers can be transparent and independent of the caller's image; a
        // null image is ignored.
        BufferedImage fg = new BufferedImage(i.getWidth(this), i.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = fg.createGraphics();
        g2.drawImage(i, 0, 0, this);
        g2.dispose();
        foregroundImages.put(code, fg);
        repaint();
    }

    public void removeForegroundImage(String code) {
        foregroundImages.remove(code);
        repaint();
    }

    public void clearForegroundImages() {
        foregroundImages.clear();
        repaint();
    }

    /**
     * add new geometry to display. Must be in current image CRS
     */
    public synchronized void addGeometry(SimpleGeometry geom) {
        // The three lists are parallel: index i in geometries, geometryreference and
        // jts_geometries describes the same geometry, so every add and remove must touch all
        // three. The JTS form is built here, and rebuilt by updateGeometry and by moving points.
        Geometry g = geom.toJTS();
        geometryreference.add(geom.getReference());
        geometries.add(geom);
        jts_geometries.add(g);
        repaint();
    }

    /**
     * x and y are screen pixels; drawText draws the text there, moving it only when it would cross
     * the right edge of the image.
     */
    public void addText(String txt, int size, int x, int y) {
        texts.add(new ImageText(txt, size, x, y));
        repaint();
    }

    /**
     * Compute the dimensions for an icon image
     * @param i
     * @return
     */
    protected Dimension getIconDimensions(Image i, double imageScale) {
        // With scaleIcons the width becomes iconSize × imageScale and the height keeps the aspect
        // ratio, e.g. a 40×20 icon, iconSize 30, scale 2 gives 20×30/40 = 15 (integer) × 2 = 30
        // high and 60 wide. Without it the icon is 30×15 at any zoom.
        int iHeight = i.getHeight(null);
        int iWidth = i.getWidth(null);
        if (scaleIcons) {
            if (iWidth == 0) {
                iWidth = 1;
                iHeight = 1;
            }
            iHeight = (int) (iHeight * iconSize / iWidth * imageScale);
            iWidth = (int) (iconSize * imageScale);
        } else {
            if (iWidth > 0) {
                iHeight = (iHeight * iconSize / iWidth);
                iWidth = iconSize;
            }
        }

        // scale up to the minimum icon size if necessary
        if (iconMinimumSize > 0 && iWidth < iconMinimumSize) {
            iHeight = (i.getHeight(null) * iconMinimumSize / i.getWidth(null));
            iWidth = iconMinimumSize;
        }

        return new Dimension(iWidth, iHeight);
    }

    private double getDisplayScale() {
        return this.displayScale;
    }

    /**
     * Compute the position of the label (textbox) in screen coordinates
     * including label offset if used
     * @param geom
     * @return
     */
    public Point getLabelpoint(SimpleGeometry geom) {
        // Result is in screen pixels. A label point stored on the shape wins; otherwise the place
        // depends on the shape type, and null is returned when the shape has no points.
        int labeloffset = 0;

        // The same scale factor drawGeometry uses, so label and marker grow together with zoom.
        double scale = getDisplayScale() * getPanelZoom() / 0.15;
        double imageScale = zoom * scale * geom.getSizeFactor();
        GeometryDisplay display = geom.getDisplay();
        Point labelpoint = null;
        if (geom.hasLabelpoint()) {
            labelpoint = new Point(geom.getLabelpoint());
        }

        if (labelpoint != null) {
            return image2screen(labelpoint.x, labelpoint.y);
        }

        // Polygons label at their centre point; lines and the drag shapes at getPoint, moved right
        // and up by 5 + linewidth/1.5, e.g. 7 pixels for a line width of 3.
        switch (geom.getType()) {
            case BasicGeometry.POLYGON:
            case BasicGeometry.POLYGONFILL:
                if (geom.size() > 0) {
                    labelpoint = geom.getCenterPoint(this);
                }
                break;
            case BasicGeometry.LINE:
            case BasicGeometry.ARROW:
            case BasicGeometry.CIRCLE:
            case BasicGeometry.CLOUD:
            case BasicGeometry.STAR:
                if (geom.size() > 0) {
                    labelpoint = geom.getPoint(this);
                    labeloffset = (int) (5 + geom.getDisplay().linewidth / 1.5);
                    labelpoint.translate(labeloffset, -labeloffset);
                }
                break;
            default: {   // POINT
                if (geom.getPoint(this) != null) {
                    labelpoint = new Point(geom.getPoint(this));
                    
                    // user given offset
                    if (geom.hasLabelOffset() && display.pointmarker != null) {
                        // A user offset is in unscaled pixels, so it is scaled by imageScale; this
                        // case adds no font offset and leaves the switch at once.
                        labelpoint.translate(geom.getLabelOffset().getX() * imageScale, geom.getLabelOffset().getY() * imageScale);
                        break;
                    } else if (display.pointmarker != null) {
                        Dimension iDim = getIconDimensions(display.pointmarker, imageScale);
                        // Otherwise the label clears half the icon width, or the scaled point
                        // symbol, and then a third of the font size, moving right and up (screen y
                        // grows downward).
                        labeloffset = (int) (geom.getSizeFactor() * iDim.width / 2.0f);
                    } else {
                        labeloffset = (int) (geom.getSizeFactor() * display.size * scale * ((scaleIcons ? zoom * 0.45 : 0.5)));
                    }

                    float labelFontSize = (float) (geom.getDisplay().fontsize * ((scaleIcons ? zoom * scale : 1)));
                    labeloffset = (int) (labeloffset + (labelFontSize / 3.0f));
                    if (labelpoint != null) {
                        labelpoint.translate(labeloffset, -labeloffset);
                    }
                }
                break;
            }
        }
        return labelpoint;
    }

    public void updateGeometry(SimpleGeometry geom) {
        // Matched by id; the match is updated in place and its JTS form rebuilt at the same index
        // so hit tests see the new shape. An unknown id is added as a new shape.
        for (SimpleGeometry g : geometries) {
            if (g.getId() == geom.getId()) {
                g.updatePoints(geom);
                jts_geometries.set(geometries.indexOf(g), g.toJTS());
                repaint();
                return;
            }
        }
        addGeometry(geom);
        repaint();
    }

    public void removeGeometries() {
        removeGeometries(false);
    }

    /**
     * Remove geometries (from map)
     * @param keepCurrent  true: keep the "current" (active, editable) geometry, else: clear it as well
     */
    public void removeGeometries(boolean keepCurrent) {
        // All three parallel lists are cleared together; free texts are removed as well.
        geometries.clear();
        geometryreference.clear();
        jts_geometries.clear();
        if (!keepCurrent) {
            geo.clear();
        }
        texts.clear();
        repaint();
    }

    public void removeGeometry(SimpleGeometry geom) {
        removeGeometry(geom.getId());
    }

    public void removeGeometry(long idGeometry) {
        // Only the first shape with the id is removed, at the same index from all three lists; an
        // unknown id changes nothing and skips the repaint.
        int idx = 0;
        int idxRemove = -1;

        for (SimpleGeometry g : geometries) {
            if (g.getId() == idGeometry) {
                idxRemove = idx;
                break;
            }
            idx++;
        }

        if (idxRemove >= 0) {
            geometries.remove(idxRemove);
            geometryreference.remove(idxRemove);
            jts_geometries.remove(idxRemove);
            repaint();
        }

    }

    public ArrayList<SimpleGeometry> getGeometries() {
        // The live list is returned; adding or removing through it leaves the reference and JTS
        // lists out of step.
        return geometries;
    }

    public void setPositionIcons(Image pos, Image pos_sel, Image pos_off) {
        // Null arguments keep the current icon, so single icons can be replaced.
        if (pos != null) {
            position = pos;
        }
        if (pos_sel != null) {
            position_sel = pos_sel;
        }
        if (pos_off != null) {
            position_off = pos_off;
        }
    }

    public boolean hasSelected() {
        for (SimpleGeometry g : geometries) {
            if (g.isSelected()) {
                return true;
            }
        }
        return false;
    }

    public void setSelection(ArrayList<Long> ids) {
        boolean changed = false;
        // One id goes to setSelection(long); any other list, an empty one included, selects
        // exactly the shapes whose id it contains and deselects the rest.
        if (ids.size() == 1) {
            setSelection(ids.get(0));
            return;
        } else {
            for (SimpleGeometry g : geometries) {
                // setSelected is called first so it runs for every shape; with || changed on the
                // left, the first change would skip the remaining calls.
                changed = (g.setSelected(ids.contains(g.getId()))) || changed;
            }
        }
        if (changed) {
            repaint();
        }
    }

    public void setSelection(long id) {
        boolean changed = false;
        for (SimpleGeometry g : geometries) {
            // Selects the matching id and deselects all others; repaints only if some setSelected
            // call reported a change.
            changed = (g.setSelected((g.getId() == id))) || changed;
        }

        if (changed) {
            repaint();
        }
    }

    /**
     * The panel scaling does not depend on the image display scale (identical for x and y)!
     * @return
     */
    public double getPanelZoom() {
        // Fits the whole image into the panel keeping the aspect ratio: an 800×600 panel and a
        // 1600×800 image give min(0.5, 0.75) = 0.5. In full-extent export or without a background
        // the factor is displayWidth / imageWidth, or 1 when displayWidth is 0.
        if (backgroundImage != null && !fullExtent) {
            int w = getWidth();
            int h = getHeight();
            return Math.min(w / (double) backgroundImage.getWidth(), h / (double) backgroundImage.getHeight());
        } else {
            return (displayWidth == 0 ? 1 : ((double) displayWidth / (double) getImageWidth()));
        }
    }

    /**
     * Computes the total image scale factor
     * including the panel scaling (depending on image size plus widget size)
     * plus the current panel zoom factor (ImagePanel.zoom variable)
     * @return
     */
    public double getTotalZoom() {
        double panelzoom = getPanelZoom();
        return this.zoom * panelzoom;
    }

    public void zoomIn() {
        zoom(zoomfactor);
    }

    public void zoomOut() {
        zoom(1 / zoomfactor);
    }

    public void setZoom(double factor) {
        // Sets the user zoom directly: corner is unchanged and minZoom is not applied, so the view
        // scales about the image origin.
        zoom = factor;
        repaint();
    }

    public void zoomTo(SimpleGeometry geo) {
        // Zoom is chosen so the box is about a quarter of the image size; a zero width or height
        // falls back to a twentieth of the background size, which needs a background image.
        Point centerPoint = geo.getCenterPoint();
        Box2D box = geo.getBox();
        double w = box.getWidth();
        if (w == 0) {
            w = this.backgroundImage.getWidth() / 20;
        }
        double h = box.getHeight();
        if (h == 0) {
            h = this.backgroundImage.getHeight() / 20;
        }
        int imageWidth = getImageWidth();
        int imageHeight = getImageHeight();

        // Example: image 1000×800, box 50×40 gives zoom min(1000/200, 800/160) = 5, and the extent
        // 100×80 already has the image aspect.
        zoom = Math.min(imageWidth / (4 * w), imageHeight / (4 * h));
        double newWidth = 2 * w;
        double newHeight = 2 * h;
        if (newHeight > newWidth * imageHeight / imageWidth) {
            newWidth = newHeight * imageWidth / imageHeight;
        } else {
            newHeight = newWidth * imageHeight / imageWidth;
        }
        // Places the box centre newWidth and newHeight image pixels from the view's top-left
        // corner, e.g. centre x 300 and newWidth 100 give corner.x −200.
        this.corner.x = -(centerPoint.x - newWidth);
        this.corner.y = -(centerPoint.y - newHeight);
        this.dragCorner = new Point(corner.x, corner.y);
        repaint();
    }

    public void reset() {
        // Back to the unpanned, unzoomed view; setZoom repaints.
        corner.setLocation(0.0, 0.0);
        setZoom(1.0);
    }

    private void zoom(double factor) {
        // Zooms about the panel centre: the image point under the centre is taken before and after
        // the zoom, and corner shifts by the difference so that point stays put.
        int x = this.getWidth() / 2;
        int y = this.getHeight() / 2;

        Point p = screen2Image(x, y);
        double lastZoom = zoom;

        zoom *= factor;

        if (minZoomEnabled && zoom < minZoom) {
            zoom = minZoom;
        }

        // Do not repaint if we have no real zoom action!
        if (zoom == lastZoom) {
            return;
        }

        Point p2 = screen2Image(x, y);
        // Example: centre 400, corner 0, total zoom 1 gives p 400; at zoom 1.5 p2 is 266.67,
        // corner becomes −133.33, and (400 − 133.33) × 1.5 = 400 again.
        corner.translate(p2.x - p.x, p2.y - p.y);
        // The next pan drag must take a new copy of the moved corner.
        dragCorner = null;
        repaint();
    }

    @Override
    public synchronized void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Computed once and shared by all layers so they scale alike within one paint.
        double panelzoom = getPanelZoom();
        Graphics2D g2 = (Graphics2D) g;
        if (backgroundImage != null) {
            drawImage(backgroundImage, g2, panelzoom);
        }

        int imagewidth = getImageWidth();

        for (BufferedImage img : foregroundImages.values()) {
            if (img != null) {
                drawImage(img, g2, panelzoom);
            }
        }

        // Two passes so selected shapes are painted after, and so above, unselected ones.
        for (SimpleGeometry geom : geometries) {
            if (!geom.isSelected()) {
                this.drawGeometry(g2, imagewidth, geom, this.getLabelpoint(geom), null);
            }
        }

        for (SimpleGeometry geom : geometries) {
            if (geom.isSelected()) {
                this.drawGeometry(g2, imagewidth, geom, this.getLabelpoint(geom), null);
            }
        }

        for (ImageText t : texts) {
            this.drawText(g2, imagewidth, t);
        }
        // the geometry currently being drawn
        if (status != PAN && !geo.isOfType(BasicGeometry.UNKNOWN)) {
            geo.setShowVerteces(true);
            this.drawGeometry(g2, imagewidth, geo, this.getLabelpoint(geo), null);
        }
    }

    /**
     * Draw an image layer (background or foreground)
     * @param i
     * @param g2
     * @param panelzoom
     */
    private void drawImage(BufferedImage i, Graphics2D g2, double panelzoom) {
        int width = getWidth();
        int height = getHeight();

        // Each layer is painted into a panel-sized transparent buffer and then drawn over the
        // panel. With the buffer empty, the Src composite with alpha gives the layer the set
        // transparency.
        BufferedImage iout = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gg = iout.createGraphics();
        gg.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        gg.scale(zoom * panelzoom, zoom * panelzoom);
        gg.setComposite(AlphaComposite.Src.derive(this.transparency));
        gg.drawImage(i, (int) corner.x, (int) corner.y, null);
        gg.setColor(Color.black);
        // Frames the background image's extent, also when drawing a foreground layer.
        gg.drawRect((int) corner.x, (int) corner.y, getImageWidth(), getImageHeight());

        gg.dispose();
        g2.drawImage(iout, 0, 0, this);
    }

    /**
     * Draw text geometry (as it would be drawn directly in the result image
     * (e.g. export)
     */
    public void drawText(Graphics2D gg, int imagewidth, ImageText txt) {
        float labelFontSize = txt.fontsize;
        Font labelFont = font.deriveFont(labelFontSize);
        FontMetrics metrics = gg.getFontMetrics(labelFont);
        int labelTextWidth = metrics.stringWidth(txt.txt);

        double labelDeltaX = 0;
        // Text that would cross the image's right edge moves left by the overshoot. Example: text
        // at image x 950, 100 image pixels wide, imagewidth 1000 gives an overshoot of 50 image
        // pixels, turned back into screen pixels. imagewidth 0 or less skips the check.
        if (imagewidth > 0) {
            double labelTextWidthImage = scaleScreen2image(labelTextWidth);
            Point labelpointImage = screen2Image(txt.x, txt.y);
            // Problem: Labelpoint rechts vom Bild...
            if (labelpointImage.x + labelTextWidthImage > imagewidth) {
                labelDeltaX = scaleImage2screen(labelpointImage.x + labelTextWidthImage - imagewidth);
            }
        }

        gg.setColor(Color.black);
        gg.setFont(labelFont);
        // Drawn 2 pixels above the given y, the same baseline shift drawGeometry uses for labels.
        gg.drawString(txt.txt, txt.x - (int) labelDeltaX, txt.y - 2);
    }

    /**
     * Draw geometry (as it would be drawn directly in the result image (e.g. export)
     * Construct gg as follows:
     * BufferedImage i = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
     * Graphics2D gg = i.createGraphics();
     * imagepanel.drawGeometry(gg, 0, geom, labelpoint, color)
     *
     * @param gg Graphics object
     * @param imagewidth image width for boundary checks of labels
     *         (if imagewidth <= 0, no boundary check is applied)
     * @param geometry geometry to draw
     * @param labelpoint point on which to attach label
     * @param c standard drawcolor
     */
    public synchronized void drawGeometry(Graphics2D gg, int imagewidth, SimpleGeometry geometry, Point labelpoint, Color c) {

        // Rendering hints -> bessere Qualitaet
        RenderingHints qualityHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Quality hints apply to the whole Graphics object passed in, so they stay set for later
        // drawing on it.
        qualityHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        gg.setRenderingHints(qualityHints);
        gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Without a given colour: selected beats off, off beats standard. Circles, polygons and
        // vertex dots use c; lines, clouds, stars, arrows and point markers use
        // getDisplay().color.
        if (c == null) {
            c = (geometry.isSelected() ? geometry.getDisplaySel().color :
                (geometry.isOff() ? geometry.getDisplayOff().color : geometry.getDisplayStandard().color));
        }

        // whether the geometry was selected or not the text color depends on selection status
        // not on display graphical properties
        double displayScale = getDisplayScale() * getPanelZoom() / 0.15;
        Font labelFont;
        // With scaleIcons the font grows with zoom, e.g. fontsize 12, zoom 2 and the 1.667 display
        // factor give about 40 points.
        float labelFontSize =  (float) (geometry.getDisplay().fontsize * ((scaleIcons ? zoom * displayScale : 1)));
        labelFont = font.deriveFont(labelFontSize);

        FontMetrics metrics = gg.getFontMetrics(labelFont);
        int labelHeight = metrics.getHeight();
        int labelTextWidth = (geometry.hasLabel() ? metrics.stringWidth(geometry.getLabel()) : 0);

        // Marker size is at least 1 and, with scaleIcons, scaled by zoom; *= truncates the result,
        // e.g. size 10 at factor 3.33 gives 33.
        int displaysize = (int) (geometry.getDisplay().size * geometry.getSizeFactor());
        displaysize = (displaysize <= 0 ? 1 : displaysize);
        if (scaleIcons) {
            displaysize *= (zoom * displayScale);
        }

        double labelDeltaX = 0;
        double labelDeltaY = 0;
        // Same right-edge shift as drawText, used both for the label text and for its background
        // box.
        if (imagewidth > 0 && labelpoint != null) {
            double labelTextWidthImage = scaleScreen2image(labelTextWidth);
            Point labelpointImage = screen2Image((int) labelpoint.x, (int) labelpoint.y);
            // Problem: Labelpoint rechts vom Bild...
            if (labelpointImage.x + labelTextWidthImage > imagewidth) {
                labelDeltaX = scaleImage2screen(labelpointImage.x + labelTextWidthImage - imagewidth);
            }
        }
        if (geometry.type == BasicGeometry.POINT && !geometry.hasPointMarker()) {
            // drawString subtracts this, so the label moves down by 30% of the point size, e.g.
            // about 9 pixels for size 33.
            labelDeltaY = -0.3 * displaysize;  // kleiner Abstand zwischen Labelbeginn und Punkt
        }

        // A quarter of the line height is the padding around the label background box.
        int labelBorder = Math.round(labelHeight / 4.0f);

        // Linie von der Geometrie zum Label mit Labelpoint
        if (geometry.hasLabelpoint()) {

            // The leader runs from the middle of the label box, found from the same border and
            // width as the box below, to the first vertex of the shape in screen pixels.
            int point=2;
            int[][] points = new int[2][point];
            points[0][0] = (int) labelpoint.x - labelBorder - (int) labelDeltaX + (labelTextWidth + 2 * labelBorder) / 2;
            points[1][0] = (int) labelpoint.y - labelHeight - labelBorder + (labelHeight + 2 * labelBorder) / 2;
            Point ptGeo = image2screen(geometry.getFirstPoint().x, geometry.getFirstPoint().y);
            points[0][1] = (int) ptGeo.x;
            points[1][1] = (int) ptGeo.y;

            gg.setColor(new Color(0.3f, 0.3f, 0.3f));
            gg.setStroke(new BasicStroke(2.0f));
            gg.drawPolyline(points[0], points[1], point);
        }

        if (geometry.type == BasicGeometry.LINE) {
            // getAsArray gives screen x values in row 0 and y values in row 1.
            if (geometry.size() > 0) {
                int[][] points = geometry.getAsArray(this);
                gg.setColor(geometry.getDisplay().color);
                gg.setStroke(geometry.getDisplay().getStoke());
                gg.drawPolyline(points[0], points[1], geometry.size());
            }
        } else if (geometry.type == BasicGeometry.CIRCLE) {
            // The first point is the centre and the distance to the second is the diameter, e.g.
            // (100,100) to (130,140) gives 50, drawn from (75,75). The fill alpha is 255 × the
            // fill fraction.
            if (geometry.size() > 1) {
                int[][] points = geometry.getAsArray(this);
                double dx = points[0][1] - points[0][0];
                double dy = points[1][1] - points[1][0];
                int l = (int) Math.sqrt(dx * dx + dy * dy);
                gg.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), (int) (255 * geometry.getFill())));
                gg.fillOval(points[0][0] - l / 2, points[1][0] - l / 2, l, l);
                gg.setColor(c);
                gg.setStroke(geometry.getDisplay().getStoke());
                gg.drawOval(points[0][0] - l / 2, points[1][0] - l / 2, l, l);
            }
        } else if (geometry.type == BasicGeometry.CLOUD) {
            // more or less a circle drawn with freehand lines...
            if (geometry.size() > 1) {
                int[][] points = geometry.getAsArray(this);
                float dx = points[0][1] - points[0][0];
                float dy = points[1][1] - points[1][0];
                int cx = points[0][0];
                int cy = points[1][0];
                gg.setColor(geometry.getDisplay().color);
                gg.setStroke(geometry.getDisplay().getStoke());
                // Halving the drag vector sets the unit; the eight arcs join end to end around the
                // first point with control points pushed outward, giving a bumpy closed outline.
                // Example: a drag of (40,20) makes the first arc run from (cx−20, cy−20) through
                // control (cx, cy−40) to (cx+20, cy−20).
                dx /= 2.0f;
                dy /= 2.0f;
                gg.draw(new QuadCurve2D.Double(cx - 1 * dx, cy - 2 * dy, cx + 0 * dx, cy - 4 * dy, cx + 1 * dx, cy - 2 * dy));
                gg.draw(new QuadCurve2D.Double(cx + 1 * dx, cy - 2 * dy, cx + 3 * dx, cy - 3 * dy, cx + 3 * dx, cy - 1 * dy));
                gg.draw(new QuadCurve2D.Double(cx + 3 * dx, cy - 1 * dy, cx + 5 * dx, cy + 0 * dy, cx + 3 * dx, cy + 1 * dy));
                gg.draw(new QuadCurve2D.Double(cx + 3 * dx, cy + 1 * dy, cx + 3 * dx, cy + 3 * dy, cx + 1 * dx, cy + 2 * dy));
                gg.draw(new QuadCurve2D.Double(cx + 1 * dx, cy + 2 * dy, cx + 0 * dx, cy + 4 * dy, cx - 1 * dx, cy + 2 * dy));
                gg.draw(new QuadCurve2D.Double(cx - 1 * dx, cy + 2 * dy, cx - 3 * dx, cy + 3 * dy, cx - 3 * dx, cy + 1 * dy));
                gg.draw(new QuadCurve2D.Double(cx - 3 * dx, cy + 1 * dy, cx - 5 * dx, cy + 0 * dy, cx - 3 * dx, cy - 1 * dy));
                gg.draw(new QuadCurve2D.Double(cx - 3 * dx, cy - 1 * dy, cx - 3 * dx, cy - 3 * dy, cx - 1 * dx, cy - 2 * dy));
            }
        } else if (geometry.type == BasicGeometry.STAR) {
            // star: curves from the outer points through the center
            if (geometry.size() > 1) {
                int[][] points = geometry.getAsArray(this);
                float dx = points[0][1] - points[0][0];
                float dy = points[1][1] - points[1][0];
                int cx = points[0][0];
                int cy = points[1][0];
                gg.setColor(geometry.getDisplay().color);
                gg.setStroke(geometry.getDisplay().getStoke());
                dx /= 2.0f;
                dy /= 2.0f;
                // Same eight end points as the cloud, but every control point is the centre, so
                // each arc bends inward.
                gg.draw(new QuadCurve2D.Double(cx - 1 * dx, cy - 2 * dy, cx, cy, cx + 1 * dx, cy - 2 * dy));
                gg.draw(new QuadCurve2D.Double(cx + 1 * dx, cy - 2 * dy, cx, cy, cx + 3 * dx, cy - 1 * dy));
                gg.draw(new QuadCurve2D.Double(cx + 3 * dx, cy - 1 * dy, cx, cy, cx + 3 * dx, cy + 1 * dy));
                gg.draw(new QuadCurve2D.Double(cx + 3 * dx, cy + 1 * dy, cx, cy, cx + 1 * dx, cy + 2 * dy));
                gg.draw(new QuadCurve2D.Double(cx + 1 * dx, cy + 2 * dy, cx, cy, cx - 1 * dx, cy + 2 * dy));
                gg.draw(new QuadCurve2D.Double(cx - 1 * dx, cy + 2 * dy, cx, cy, cx - 3 * dx, cy + 1 * dy));
                gg.draw(new QuadCurve2D.Double(cx - 3 * dx, cy + 1 * dy, cx, cy, cx - 3 * dx, cy - 1 * dy));
                gg.draw(new QuadCurve2D.Double(cx - 3 * dx, cy - 1 * dy, cx, cy, cx - 1 * dx, cy - 2 * dy));
            }
        } else if (geometry.type == BasicGeometry.ARROW) {
            if (geometry.size() > 1) {
                int[][] points = geometry.getAsArray(this);
                int[][] pointsArrow = new int[2][3];
                double dx = points[0][1] - points[0][0];
                double dy = points[1][1] - points[1][0];
                // The unit vector along the shaft places the head: its tip at the end point, its
                // base 28 pixels back, 14 pixels either side. Example: (0,0) to (100,0) gives head
                // (72,14), (100,0), (72,−14) and a shaft ending at 85.
                double l = Math.sqrt(dx * dx + dy * dy);
                double factor = 14;
                dx = dx / l;
                dy = dy / l;
                pointsArrow[0][1] = points[0][1];
                pointsArrow[1][1] = points[1][1];
                pointsArrow[0][0] = (int) (points[0][1] - factor * 2 * dx - factor * dy);
                pointsArrow[1][0] = (int) (points[1][1] - factor * 2 * dy + factor * dx);
                pointsArrow[0][2] = (int) (points[0][1] - factor * 2 * dx + factor * dy);
                pointsArrow[1][2] = (int) (points[1][1] - factor * 2 * dy - factor * dx);
                // The shaft stops 15 pixels short so the wide stroke ends under the head, not past
                // its tip.
                points[0][1] = points[0][1] - (int) (15 * dx);
                points[1][1] = points[1][1] - (int) (15 * dy);
                gg.setColor(geometry.getDisplay().color);
                gg.setStroke(geometry.getDisplay().getStoke());
                gg.drawPolyline(points[0], points[1], geometry.size());

                // arrow head is filled with a thin stroke
                gg.setStroke(new BasicStroke(1));
                gg.fillPolygon(pointsArrow[0], pointsArrow[1], 3);

            }
        } else if (geometry.type == BasicGeometry.POLYGON || geometry.type == BasicGeometry.POLYGONFILL) {
            if (geometry.size() > 0) {
                int[][] points = geometry.getAsArray(this);
                Color cc = gg.getColor();
                if (geometry.type == BasicGeometry.POLYGON) {
                    // An outline polygon is filled with c at the shape's fill alpha and then
                    // stroked 5 pixels wide in c; the previous colour is put back afterwards.
                    gg.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), (int) (255 * geometry.getFill())));
                } else {
                    // POLYGONFILL stays black for fill and outline alike, because the colour is not
                    // switched back before the outline.
                    gg.setColor(Color.BLACK);
                }
                gg.fillPolygon(points[0], points[1], geometry.size());
                if (geometry.type == BasicGeometry.POLYGON) {
                    gg.setColor(c);
                }
                gg.setStroke(new BasicStroke(5));
                gg.drawPolygon(points[0], points[1], geometry.size());
                gg.setColor(cc); // restore color
            }
        } else if (geometry.type == BasicGeometry.POINT) {
            // Point
            if (geometry.size() > 0) {
                Point p = geometry.getPoint(this);
                // Same scale as getLabelpoint, so marker size and label offset match.
                double imageScale = zoom * displayScale * geometry.getSizeFactor();
                if (geometry.hasPointMarker()) {
                    Image i = geometry.getPointMarker();
                    Dimension iDim = getIconDimensions(i, imageScale);

                    // Special mode: the icon is drawn at the label position
                    if (geometry.doMoveIconWithLabel() && geometry.hasLabel() && labelpoint != null) {
                        gg.setColor(geometry.getDisplay().color);
                        gg.setStroke(new BasicStroke(5));
                        // The true position keeps a dot while the icon moves to the label. When
                        // the label point came from getLabelpoint's offset branch, subtracting the
                        // scaled offset lands the icon at the point plus a third of the font size
                        // to the right.
                        gg.fillOval((int) (p.x - displaysize / 2), (int) (p.y - displaysize / 2), displaysize, displaysize);

                        // labelpoint relative to p instead:
                        p.x = labelpoint.getX();
                        p.y = labelpoint.getY();
                        if (geometry.hasLabelOffset()) {
                            // icon is scaled...- offset also must be scaled (indicated by imageScale factor)
                            p.translate((imageScale * -geometry.getLabelOffset().x) + (labelFontSize / 3.0f), (imageScale * -geometry.getLabelOffset().y) - (0 * (labelFontSize / 3.0f)));
                        }
                    }

                    // The icon is scaled on every paint and centred on p.
                    gg.drawImage(i.getScaledInstance(iDim.width, iDim.height, Image.SCALE_FAST), (int) p.x - iDim.width / 2, (int) p.y - iDim.height / 2, null);

                    if (geometry.isSelected()) {
                        gg.setColor(geometry.getDisplay().color);
                        gg.setStroke(new BasicStroke(3));
                        gg.drawRect((int) (p.x - iDim.width / 2), (int) (p.y - iDim.width / 2), iDim.width, iDim.width);
                    }
                } else {
                    gg.setColor(geometry.getDisplay().color);
                    gg.setStroke(new BasicStroke(5));
                    // Marker types are a filled CIRCLE, a RECT outline, a PLUS and an X cross; any
                    // other value draws nothing.
                    if (geometry.getDisplay().type == GeometryDisplay.CIRCLE) {
                        gg.fillOval((int) (p.x - displaysize / 2), (int) (p.y - displaysize / 2), displaysize, displaysize);
                    } else if (geometry.getDisplay().type == GeometryDisplay.RECT) {
                        gg.drawRect((int) (p.x - displaysize / 2), (int) (p.y - displaysize / 2), displaysize, displaysize);
                    } else if (geometry.getDisplay().type == GeometryDisplay.PLUS) {
                        gg.setStroke(new BasicStroke(5));
                        gg.drawLine((int) (p.x - displaysize / 2), (int) p.y, (int) (p.x + displaysize / 2), (int) p.y);
                        gg.drawLine((int) p.x, (int) (p.y - displaysize / 2), (int) p.x, (int) (p.y + displaysize / 2));
                    } else if (geometry.getDisplay().type == GeometryDisplay.X) {
                        gg.setStroke(new BasicStroke(5));
                        gg.drawLine((int) (p.x - displaysize / 2), (int) (p.y - displaysize / 2), (int) (p.x + displaysize / 2), (int) (p.y + displaysize / 2));
                        gg.drawLine((int) (p.x - displaysize / 2), (int) (p.y + displaysize / 2), (int) (p.x + displaysize / 2), (int) (p.y - displaysize / 2));
                    }
                }
            }
        }

        if (geometry.doShowVerteces()) {
            // Vertex dots, 8 pixels wide, appear only for lines and outline polygons.
            if (geometry.getType() == BasicGeometry.LINE || geometry.getType() == BasicGeometry.POLYGON) {
                gg.setColor(c);
                gg.setStroke(new BasicStroke(5));
                int r = 8;
                for (Point p : geometry.getPoints()) {
                    Point ps = image2screen(p.x, p.y);
                    gg.fillOval((int) (ps.getX() - r / 2), (int) (ps.getY() - r / 2), r, r);
                }
            }
        }

        if (geometry.hasLabel() && labelpoint != null) {
            // Label colours depend only on selection: selected shapes use the selected display's
            // label colours, the rest the current display's.
            if (geometry.getDisplay().getLabelWithBackground()) {
                c = geometry.isSelected() ? geometry.getDisplaySel().labelcolor : geometry.getDisplay().labelcolor;
                gg.setColor(c);
                gg.fillRoundRect((int) labelpoint.x - labelBorder - (int) labelDeltaX, (int) labelpoint.y - labelHeight - labelBorder - (int)labelDeltaY, labelTextWidth + 2 * labelBorder, labelHeight + 2 * labelBorder, 10, 10);
            }
            c = geometry.isSelected() ? geometry.getDisplaySel().labeltextcolor : geometry.getDisplay().labeltextcolor;
            gg.setColor(c);
            gg.setFont(labelFont);
            gg.drawString(geometry.getLabel(), (int) labelpoint.x - (int) labelDeltaX, (int) labelpoint.y - (int) labelDeltaY - 2);
        }
    }

    @Override
    public int getWidth() {
        // displayWidth overrides the live width; a width of 0 falls back to the image width, which
        // is also 0 without a background.
        int w = (displayWidth == 0 ? super.getWidth() : displayWidth);
        return (w == 0 ? this.getImageWidth() : w);
    }

    @Override
    public int getHeight() {
        // With displayWidth set, the height keeps the image aspect, e.g. image 1000×500 and width
        // 400 give 200.
        int h = (displayWidth == 0 ? super.getHeight() : getImageHeight() * displayWidth / getImageWidth());
        return (h == 0 ? this.getImageHeight() : h);
    }

    public int getImageWidth() {
        return (backgroundImage == null ? 0 : backgroundImage.getWidth());
    }

    public int getImageHeight() {
        return (backgroundImage == null ? 0 : backgroundImage.getHeight());
    }

    public BufferedImage getAsBufferedImage() {
        return getAsBufferedImage(true);
    }

    public BufferedImage getAsBufferedImage(boolean full) {
        return getAsBufferedImage(0, full);
    }

    public BufferedImage getAsBufferedImage(int width, boolean full) {
        // getWidth, getHeight and getPanelZoom use this value while the buffer is painted; the
        // live view's value is restored afterwards. Width 0 gives a buffer the size of the
        // background.
        int liveWidth = displayWidth;
        displayWidth = width;
        BufferedImage buffy;
        // The buffer keeps the image aspect, e.g. width 400 for a 1000×500 image gives 400×200;
        // width 0 gives the image's own size.
        if (width > 0) {
            int height = getImageHeight() * width / getImageWidth();
            buffy = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        } else {
            buffy = new BufferedImage(getImageWidth(), getImageHeight(), BufferedImage.TYPE_INT_RGB);
        }
        Graphics g = buffy.getGraphics();
        if (full) {
            // Full extent makes getPanelZoom ignore the panel size. The current zoom and corner
            // still apply, so a panned or zoomed view is exported as panned or zoomed.
            fullExtent = true;
        }
        paintComponent(g);
        g.dispose();
        displayWidth = liveWidth;
        if (full) {
            fullExtent = false;
        }
        return buffy;
    }

    /**
     * Extract a sub image (e.g. for single thumbnail creation) from current
     * screen window
     * @param x0
     * @param y0
     * @param w
     * @param h
     * @return
     */
    public BufferedImage getImageSubset(int x0, int y0, int w, int h) {
        // The cut is taken from the full-extent rendering and scaled to width w.
        return Util.resizeImage(getAsBufferedImage(true).getSubimage(x0, y0, w, h), w);
    }

    /**
     * @return current image display extent (in real coordinates if possible)
     */
    public Box2D getCurrentExtent() {
        // The panel corners mapped through screen2Image, and into real coordinates when a geometry
        // is set.
        if (hasGeometry()) {
            Coordinates2D c1 = image2real(screen2Image(0, 0));
            Coordinates2D c2 = image2real(screen2Image(getWidth() - 1, getHeight() - 1));
            return new Box2D(c1, c2);
        } else {
            Point pt1 = screen2Image(0, 0);
            Point pt2 = screen2Image(getWidth() - 1, getHeight() - 1);
            return new Box2D(pt1.x, pt1.y, pt2.x, pt2.y);
        }
    }

    public void setFontSize(float size) {
        // Derived from the current font, so a later setIconScale replaces this size.
        this.font = font.deriveFont(size);
    }

    public void setIconScale(float scale) {
        this.iconscale = scale;
        // Font size becomes 12 × scale, e.g. scale 1.5 gives 18.
        this.font = font.deriveFont(this.FONT_SIZE * scale);
    }

    public final void setStatus(int newstatus) {
        setStatus(newstatus, null);
    }

    public final void setStatus(int newstatus, Image icon) {
        // Any mode change, even to the same mode, discards the points of the in-progress shape and
        // resets its fill to 0.
        status = newstatus;
        geo.clear();
        geo.setShowVerteces(true);
        geo.setFill(0);
        // Rectangle and polygon share POLYGON, and free and line share LINE. Only MEASURE gets no
        // new id; its geo is never passed to geometryAction.
        switch (newstatus) {
            case DRAW_ARROW:
                geo.setType(BasicGeometry.ARROW);
                geo.setNextId();
                break;
            case DRAW_RECT:
                geo.setType(BasicGeometry.POLYGON);
                geo.setNextId();
                break;
            case DRAW_CIRCLE:
                geo.setType(BasicGeometry.CIRCLE);
                geo.setNextId();
                break;
            case DRAW_CLOUD:
                geo.setType(BasicGeometry.CLOUD);
                geo.setNextId();
                break;
            case DRAW_STAR:
                geo.setType(BasicGeometry.STAR);
                geo.setNextId();
                break;
            case DRAW_FREE:
                geo.setType(BasicGeometry.LINE);
                geo.setNextId();
                break;
            case DRAW_LINE:
                geo.setType(BasicGeometry.LINE);
                geo.setNextId();
                break;
            case DRAW_BLACK:
                geo.setType(BasicGeometry.POLYGONFILL);
                geo.setNextId();
                // Black areas are fully filled, and drawGeometry paints POLYGONFILL black whatever
                // the colour.
                geo.setFill(1);
                break;
            case MEASURE:
                geo.setType(BasicGeometry.LINE);
                break;
            case DRAW_POINT: {
                geo.setType(BasicGeometry.POINT);
                // The icon argument is used only when entering DRAW_POINT.
                if (icon != null) {
                    geo.setPointMarker(icon);
                }
                geo.setNextId();
                break;
            }
            case DRAW_POLYGON: {
                geo.setType(BasicGeometry.POLYGON);
                geo.setNextId();
                break;
            }
            default:  // PAN and other modes: no vertices shown
                geo.setShowVerteces(false);
                break;
        }
        repaint();
    }

    public int getStatus() {
        return status;
    }

    public boolean isDrawing() {
        // PAN, MEASURE and the two move modes are not drawing modes; mousePressed and mouseDragged
        // rely on this split.
        return (status == DRAW_LINE
            || status == DRAW_POINT
            || status == DRAW_POLYGON
            || status == DRAW_FREE
            || status == DRAW_CIRCLE
            || status == DRAW_CLOUD
            || status == DRAW_STAR
            || status == DRAW_RECT
            || status == DRAW_BLACK
            || status == DRAW_ARROW);
    }

    public void saveDrawing() {
        // Switches to PAN, which clears geo; the drawn shape reaches others only through the
        // actions fired while drawing.
        cancelDrawing();
    }

    public void cancelDrawing() {
        setStatus(PAN);
    }

    public SimpleGeometry getCurrentGeometryObject() {
        return geo;
    }

    public void setCurrentGeometryObject(SimpleGeometry geo) {
        // Replaces the in-progress shape; the next setStatus clears whatever object is set here.
        this.geo = geo;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Hit testing runs only in PAN and MOVEOBJECT; the drawing modes handle clicks further
        // down.
        if (status == PAN || status == MOVEOBJECT) {
            ArrayList<SimpleGeometry> sels = new ArrayList<SimpleGeometry>();
            ArrayList<Long> selids = new ArrayList<Long>();
            Point clicked = screen2Image(e.getX(), e.getY());
            com.vividsolutions.jts.geom.Point clickGeo = new GeometryFactory().createPoint(
                new Coordinate(clicked.x, clicked.y));
            com.vividsolutions.jts.geom.Point clickScreen = new GeometryFactory().createPoint(
                new Coordinate(e.getX(), e.getY()));
            logger.fine("ImagePanel click in map: clicked=" + clicked.toString());

            // Dynamischer Puffer abhaengig vom totalen Maszstab
            double pixelBuffer = 15 / getTotalZoom();

            double displayScale = getDisplayScale() * getPanelZoom() / 0.15;
            for (int ii = 0; ii < geometries.size(); ii++) {
                SimpleGeometry currentGeo = geometries.get(ii);
                // Shapes that are not selectable can be neither hit nor selected.
                if (!currentGeo.isSelectable()) {
                    continue;
                }
                try {
                    if (currentGeo.isPoint()) {
                        Point pointScreen = currentGeo.getPoint(this);
                        // In screen pixels and for this point only, so pixelBuffer stays as it is
                        // for the lines and polygons.
                        double pointBuffer;
                        if (currentGeo.hasPointMarker()) {
                            // Puffer an der Iconbreite (statt an der Punktbreite) anhaengen
                            Dimension dim = getIconDimensions(currentGeo.getPointMarker(), 1.0);
                            // An icon counts by the sum of its sides / 1.5, e.g. 30×15 gives 30 ×
                            // zoom pixels. Then scaleIcons applies the display factor and the
                            // buffer is at least 7 pixels in each axis.
                            pointBuffer = (int) ((dim.height + dim.width) / 1.5f * zoom);
                        } else {
                            // normal point symbol base size
                            pointBuffer = (int) (currentGeo.getDisplay().size * currentGeo.getSizeFactor() * zoom);
                        }
                        if (scaleIcons) {
                            pointBuffer *= displayScale;
                        }
                        pointBuffer = Math.max(pointBuffer, 7);
                        double dx = Math.abs(pointScreen.x - clickScreen.getX());
                        double dy = Math.abs(pointScreen.y - clickScreen.getY());
                        if (dx < pointBuffer && dy < pointBuffer) {
                            sels.add(currentGeo);
                            selids.add(currentGeo.getId());
                        }
                    } else {
                        // The JTS form at the same index; a test that throws counts as no hit.
                        Geometry jtsgeo = jts_geometries.get(ii);
                        if (jtsgeo.buffer(pixelBuffer).contains(clickGeo)) {
                            sels.add(currentGeo);
                            selids.add(currentGeo.getId());
                        }
                    }
                } catch (Exception ex) {
                }
            }
            logger.fine("ImagePanel click in map: sels.size()=" + sels.size());
            // Several hits show a menu of their references; each reference must be a
            // java.awt.event.ActionListener, and shapes without one are left out. A single hit
            // calls its reference directly with a null event.
            if (sels.size() > 1) {
                boolean hasItems = false;
                JPopupMenu menu = new JPopupMenu("Auswahl");
                JMenuItem item;
                for (SimpleGeometry g : sels) {
                    if (g.getReference() == null) {
                        continue;
                    }
                    item = new JMenuItem(g.getReference().toString());
                    item.addActionListener((java.awt.event.ActionListener) g.getReference());
                    menu.add(item);
                    hasItems = true;
                }
                logger.fine("ImagePanel click in map: multi menu prepared");
                if (hasItems) {
                    menu.show(this, e.getX(), e.getY());
                }
            } else if (sels.isEmpty()) {
                // no action
            } else {
                logger.fine("ImagePanel click in map: single action");
                if (sels.get(0).getReference() != null) {
                    ((java.awt.event.ActionListener) sels.get(0).getReference()).actionPerformed(null);
                }
            }

            // The listener and the selection action run for every click, hit or not, so
            // selectionAction can receive an empty id list.
            if (imageListener != null) {
                imageListener.imageClicked((int) clicked.x, (int) clicked.y);
            }
            if (actionProvider != null && selectionAction != null) {
                actionProvider.invokeAction(selectionAction, selids, e.getX(), e.getY());
            }

            // Click with geometry passed
            SimpleGeometry clickgeo = new SimpleGeometry(BasicGeometry.POINT);
            clickgeo.add(screen2Image(e.getX(), e.getY()));
            if (e.getButton() == MouseEvent.BUTTON1) {
                if (actionProvider != null && clickAction != null) {
                    actionProvider.invokeAction(clickAction, clickgeo, e.getX(), e.getY());
                }
            } else if (e.getButton() == MouseEvent.BUTTON3) {
                if (actionProvider != null && rightclickAction != null) {
                    actionProvider.invokeAction(rightclickAction, clickgeo);
                }
            }

            // Without an action provider the panel marks the hits itself: STATUS_ON for all
            // geometries, STATUS_SEL for the hits.
            if (actionProvider == null) {
                for (SimpleGeometry g : geometries) {
                    g.setStatus(BasicGeometry.STATUS_ON);
                }
                for (SimpleGeometry g : sels) {
                    g.setStatus(BasicGeometry.STATUS_SEL);
                }
            }

        } else if (status == DRAW_POINT) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                // Points build up in geo until setStatus clears it, and geometryAction receives
                // the whole shape after each click.
                geo.add(screen2Image(e.getX(), e.getY()));
                if (actionProvider != null && geometryAction != null) {
                    actionProvider.invokeAction(geometryAction, geo);
                }
            }
            repaint();

        } else if (status == DRAW_LINE || status == DRAW_POLYGON || status == MEASURE) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                // Left adds a vertex, right removes the last one; geometryAction then gets the
                // updated shape, except in MEASURE.
                geo.add(screen2Image(e.getX(), e.getY()));
            } else if (e.getButton() == MouseEvent.BUTTON3) {
                geo.removeLast();
            }
            if (actionProvider != null && geometryAction != null && status != MEASURE) {
                actionProvider.invokeAction(geometryAction, geo);
            }

            if (status == MEASURE) {
                // The label is the rounded length: in real units when a geometry is set, otherwise
                // in image pixels; fewer than two points give an empty label.
                if (geo.getPoints().size() > 1) {
                    if (this.geometry != null) {
                        geo.setLabel(Long.toString(Math.round(geo.transform(getHeight(), this.geometry).getLength())));
                    } else {
                        geo.setLabel(Long.toString(Math.round(geo.getLength())));
                    }
                } else {
                    geo.setLabel("");
                }
            }
            repaint();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Only the first press before a release is recorded; mouseReleased clears drag0.
        if (drag0 == null) {
            drag0 = new Point(e.getPoint());
            dragCorner = null;
            Point drag0pt = screen2Image((int) drag0.x, (int) drag0.y);
            jts_drag0 = new GeometryFactory().createPoint(new Coordinate(drag0pt.x, drag0pt.y));
        }

        // In PAN, a press on a selected shape picks the move mode. Near the label grip it is
        // MOVELABEL, else inside the 15-screen-pixel band it is MOVEOBJECT. The loop runs over all
        // shapes, so the last match wins.
        if (status == PAN && !isDrawing() && dragable) {
            if (status != MEASURE) {
                status = PAN;
            }

            double scale = getDisplayScale() * getPanelZoom() / 0.15;
            for (int ii = 0; ii < geometries.size(); ii++) {
                SimpleGeometry currentGeo = geometries.get(ii);
                Point labelGripPoint = getLabelpoint(currentGeo);

                // Pick grip point for current zoom level
                float labelFontSize = (float) (currentGeo.getDisplay().fontsize * ((scaleIcons ? zoom * scale : 1)));
                if (labelGripPoint != null) {
                    // The grip sits half a font size right of and above the label point, near the
                    // start of the text, and a press counts within one font size of it.
                    labelGripPoint.translate(labelFontSize / 2, -labelFontSize / 2);
                }
                if (currentGeo.isSelected()) {

                    // if labelpoint.distance from mouse < font size: Move LabelPoint
                    if (allowMoveLabel && labelGripPoint.distance(new Point(drag0.x, drag0.y)) < (labelFontSize)) {
                        status = MOVELABEL;
                    } else if (allowMoveGeometry && jts_geometries.get(ii).buffer(15 / getTotalZoom()).contains(jts_drag0)) {
                        status = MOVEOBJECT;
                    }
                }
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Drag-drawn shapes are done at release: the action gets geo, a new SimpleGeometry made
        // from it joins the list, and geo is cleared. The mode stays, so the next drag draws
        // another shape.
        if (status == DRAW_FREE || status == DRAW_RECT || status == DRAW_BLACK || status == DRAW_CIRCLE
            || status == DRAW_CLOUD || status == DRAW_STAR || status == DRAW_ARROW) {
            if (actionProvider != null && geometryAction != null) {
                actionProvider.invokeAction(geometryAction, geo);
            }
            addGeometry(new SimpleGeometry(geo, false));
            drag0 = null;
            dragCorner = null;
            geo.clear();
        } else if (status == PAN || status == MEASURE || isDrawing()) {
            if (dragCorner != null) {
                dragCorner.setLocation(corner);
            }
        } else if (status == MOVEOBJECT && drag0 != null) {
            // The release point goes out in image pixels, and only after a real drag.
            // actionProvider wins over actionListener, and the mode returns to PAN.
            if (dragged && moveAction != null) {
                SimpleGeometry movedto = new SimpleGeometry(BasicGeometry.POINT);
                movedto.add(screen2Image(e.getX(), e.getY()));

                if (actionProvider != null) {
                    actionProvider.invokeAction(moveAction, movedto);
                } else if (actionListener != null) {
                    actionListener.onAction(moveAction, movedto);
                }
            }
            status = PAN;
        } else if (status == MOVELABEL && drag0 != null) {
            if (dragged && moveLabelAction != null) {
                SimpleGeometry movedto = new SimpleGeometry(BasicGeometry.POINT);
                movedto.add(screen2Image(e.getX(), e.getY()));
                if (actionProvider != null) {
                    actionProvider.invokeAction(moveLabelAction, movedto);
                } else if (actionListener != null) {
                    actionListener.onAction(moveLabelAction, movedto);
                }
            }
            status = PAN;
        }
        // Every release ends the drag, so the next press starts a new one.
        drag0 = null;
        dragCorner = null;
        jts_drag0 = null;
        dragged = false;
    }

    @Override
    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public void mouseExited(MouseEvent me) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (drag0 == null) {
            return;
        }
        Point drag0pt = screen2Image((int) drag0.x, (int) drag0.y);
        boolean newDrag = false;
        double panelzoom = getPanelZoom();

        // Drag startet bei inhaltslosem Event!!!
        java.awt.Point pt = e.getPoint();
        // Events that have not moved from the press point are ignored, so they neither set dragged
        // nor move anything.
        if (Math.abs(pt.x - drag0.x) + Math.abs(pt.y - drag0.y) < 1) {
            return;
        }

        dragged = true;

        if (status == DRAW_FREE) {
            // dragged shape following the mouse cursor
            geo.add(screen2Image(e.getX(), e.getY()));
            drag0 = new Point(e.getPoint());
            dragCorner = null;
        } else if ((status == DRAW_RECT || status == DRAW_BLACK)) {
            if (newDrag) {
                // Remove last added element to simulate following the mouse cursor:
                int idxRemove = geometries.size() - 1;
                if (idxRemove >= 0) {
                    SimpleGeometry sg = geometries.get(idxRemove);
                    long id = sg.getId();
                    long id1 = geo.getId();
                    if (id >= id1) {
                        geometries.remove(idxRemove);
                        geometryreference.remove(idxRemove);
                        jts_geometries.remove(idxRemove);
                        repaint();
                    }
                }
            }

            Point ptscreen = screen2Image(e.getX(), e.getY());
            // The rectangle is rebuilt each event from the press and cursor: start, (cursor x,
            // start y), cursor, (start x, cursor y).
            geo.clear();
            geo.add(drag0pt.x, drag0pt.y);
            geo.add(ptscreen.x, drag0pt.y);
            geo.add(ptscreen.x, ptscreen.y);
            geo.add(drag0pt.x, ptscreen.y);
        } else if (status == DRAW_CLOUD || status == DRAW_STAR || status == DRAW_CIRCLE) {
            Point newpoint = screen2Image(e.getX(), e.getY());
            // The first event adds the cursor point twice; later events pin point 0 to the press
            // point and point 1 to the cursor.
            if (geo.size() < 2) {
                geo.add(screen2Image(e.getX(), e.getY()));
                geo.add(newpoint);
            } else {
                geo.points.get(0).setLocation(drag0pt.x, drag0pt.y);
                geo.points.get(1).setLocation(newpoint.x, newpoint.y);
            }
        } else if (status == DRAW_ARROW) {
            Point newpoint = screen2Image(e.getX(), e.getY());
            if (geo.size() < 2) {
                geo.add(screen2Image(e.getX(), e.getY()));
                geo.add(newpoint);
            } else {
                geo.points.get(0).setLocation(drag0pt.x, drag0pt.y);
                geo.points.get(1).setLocation(newpoint.x, newpoint.y);
            }
        } else if (status == PAN || status == MEASURE || isDrawing()) {
            if (dragCorner == null) {
                dragCorner = new Point(corner);
            }
            // Absolute from the pan start, cut to whole image pixels: at total zoom 4 a 10-pixel
            // move gives 2.5, so the corner moves 2.
            corner.setLocation(dragCorner.x + (int) ((e.getPoint().x - drag0.x) / (zoom * panelzoom)),
                dragCorner.y + (int) ((e.getPoint().y - drag0.y) / (zoom * panelzoom)));
        } else if (status == MOVEOBJECT) {
            for (SimpleGeometry g : geometries) {
                if (g.isSelected()) {
                    for (Point p : g.getPoints()) {

                        // Moves every selected geometry in place by the step since the last event,
                        // in image pixels. drag0 is reset below so the steps are not counted
                        // twice.
                        p.translate((e.getPoint().x - drag0.x) / (zoom * panelzoom),
                            (e.getPoint().y - drag0.y) / (zoom * panelzoom));
                    }
                    // The JTS form is rebuilt so hit tests match the moved shape.
                    jts_geometries.set(geometries.indexOf(g), g.toJTS());
                }
            }
            drag0 = new Point(e.getPoint());
            dragCorner = null;
        } else if (status == MOVELABEL) {
            for (SimpleGeometry g : geometries) {
                if (g.isSelected()) {
                    // The stored label point moves by the step in image pixels; the anchor case
                    // below stores the computed point once, and later events move it.
                    Point lp = g.getLabelpoint();
                    if (lp != null) {
                        double diffX = (e.getPoint().x - drag0.x) / (zoom * panelzoom);
                        double diffY = (e.getPoint().y - drag0.y) / (zoom * panelzoom);
                        lp.translate(diffX, diffY);
                    } else {
                        Point newP = this.getLabelpoint(g);
                        // Berechnung ueber getLabelpoint wird gemacht, labelpoint vom object aber ist null!
                        // Zum Workaround wird der labelpoint in image pixel umgerechnet und im SimpleGeometry verankert
                        g.setLabelpoint(screen2Image((int) newP.x, (int) newP.y));
                    }
                }
            }
            drag0 = new Point(e.getPoint());
            dragCorner = null;
        }

        // Refreshes the coordinate display and repaints after every real drag event, whatever the
        // mode.
        showCoordinates(e.getX(), e.getY());
        repaint();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        showCoordinates(e.getX(), e.getY());
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Zooms about the cursor: a negative rotation zooms in, any other zooms out, and the
        // corner shift keeps the image point under the cursor in place, to within the int cut.
        if (!isAllowZoom()) {
            return;
        }

        int x = e.getX();
        int y = e.getY();
        Point p = screen2Image(x, y);
        double lastZoom = zoom;

        if (e.getWheelRotation() < 0) {
            zoom *= zoomfactor;
        } else {
            zoom /= zoomfactor;
        }

        if (minZoomEnabled && zoom < minZoom) {
            zoom = minZoom;
        }

        // Do not repaint if we have no real zoom action!
        if (zoom == lastZoom) {
            return;
        }

        Point p2 = screen2Image(x, y);
        // The shift is cut to whole image pixels, so at high zoom the point under the cursor can
        // move a little.
        corner.translate((int) (p2.x - p.x), (int) (p2.y - p.y));
        dragCorner = null;
        showCoordinates(x, y);
        this.repaint();
    }

    @Override
    public void repaint(Rectangle r) {
        super.repaint(r);
    }

    @Override
    public void repaint() {
        super.repaint();
    }

    /**
     * A text in screen pixels with its own font size, drawn by drawText over the image.
     */
    private static class ImageText {

        String txt;
        int fontsize;
        int x, y;

        public ImageText(String txt, int size, int x, int y) {
            this.txt = txt;
            this.fontsize = size;
            this.x = x;
            this.y = y;
        }
    }
}
