/*
 * Holds how one geometry is drawn: marker type, marker size, font size, line width and line type,
 * four colors, visibility and whether its label gets a background. Most setters come in pairs: the
 * short form changes only this object, while the form with a true all flag, when a geometry was
 * given at construction, instead calls the short form on that geometry's three displays (selected,
 * standard, off). The short forms never forward, so these calls do not recurse. getStoke turns the
 * line settings into an AWT stroke for painting.
 */
package at.grid.gui;

import java.awt.Color;
import java.awt.Image;

/**
 * Defines the display parameters of a geometry 
 */
public class GeometryDisplay {

     /**
     * Constants for the marker type
     */
    public static final int NONE = 0;
    /**
     * Marker types use the values 0 to 4.
     */
    public static final int X = 1;
    public static final int PLUS = 2;
    public static final int RECT = 3;
    public static final int CIRCLE = 4;

    /**
     * Line types
     */
    public static final int LINE_SOLID = 5;
    /**
     * Line types use 5 to 7, so a marker type and a line type never share a value.
     */
    public static final int LINE_DASH = 6;
    public static final int LINE_DOT = 7;
    /**
     * A pointmarker image
     */
    Image pointmarker = null;
    /**
     * The size of the point
     */
    public int size = 10;
    /**
     * Size of the label text font
     */
    public float fontsize = 12f;
    /**
     * Width of a line
     */
    public int linewidth = 5;
    /**
     * Standard color
     */
    public Color color = Color.RED;
    /**
     * Label color
     */
    public Color labelcolor = new Color(51, 105, 255);
    /**
     * Label text color
     */
    public Color labeltextcolor = Color.WHITE;
    /**
     * The fill color
     */
    public Color fillcolor = Color.RED;
    /**
     * Pointmarker type: NONE or X or PLUS or RECT or CIRCLE
     */
    public int type = CIRCLE;
    /**
     * Linetype: LINE_SOLID or LINE_DOT or LINE_DASH
     */
    public int linetype = LINE_SOLID;
    /**
     * Object is visible (if false, geom is hidden)
     */
    public boolean visible = true;
    /**
     * Should the geom have a labelcolor background? 
     */
    public boolean labelwithbackground = true;

    /**
     * Only read by the setters with an all flag; while it is null, those setters act like their
     * short forms.
     */
    private SimpleGeometry geom = null;

    public GeometryDisplay(int type) {
        this.type = type;
    }
    
    public GeometryDisplay(int type, SimpleGeometry g) {
        this.type = type;
        this.geom = g;
    }

    /**
     * Set the complete display from given display
     * @param disp another display
     * @return this display
     */
    public GeometryDisplay setDisplay(GeometryDisplay disp) {
        // Copies every setting except the linked geometry, so this object keeps its own link.
        pointmarker = disp.pointmarker;
        size = disp.size;
        fontsize = disp.fontsize;
        linewidth = disp.linewidth;
        // Color(int) builds a fully opaque color from the packed RGB value, so any alpha of the
        // source color is not carried over.
        color = new Color(disp.color.getRGB());
        labelcolor = new Color(disp.labelcolor.getRGB());
        labeltextcolor = new Color(disp.labeltextcolor.getRGB());
        fillcolor = new Color(disp.fillcolor.getRGB());
        type = disp.type;
        linetype = disp.linetype;
        visible = disp.visible;
        labelwithbackground = disp.labelwithbackground;
        return this;
    }

    public GeometryDisplay setDisplay(int type, int size, Color c) {
        return setDisplay(type, size, c, false);
    }

    /**
     * Set the complete marker properties
     * @param type type of marker
     * @param size size of marker in pixels
     * @param c marker color
     * @return the marker itself
     */
    public GeometryDisplay setDisplay(int type, int size, Color c, boolean all) {
        // With all set and a geometry linked, this object's own fields change only if it is one of
        // the geometry's three displays; otherwise they stay as they were.
        if (all && geom != null) {
            geom.getDisplaySel().setDisplay(type, size, c);
            geom.getDisplayStandard().setDisplay(type, size, c);
            geom.getDisplayOff().setDisplay(type, size, c);
        } else {
            // The short form changes size, type and color but leaves line, label and font settings
            // untouched.
            this.size = size;
            this.type = type;
            this.color = c;
        }
        return this;
    }

    /**
     * Has no all form, so it changes only this object.
     */
    public GeometryDisplay setType(int t) {
        this.type = t;
        return this;
    }

    public GeometryDisplay setColor(Color c) {
        return setColor(c, false);
    }

    public GeometryDisplay setColor(Color c, boolean all) {
        if (all && geom != null) {
            geom.getDisplaySel().setColor(c);
            geom.getDisplayStandard().setColor(c);
            geom.getDisplayOff().setColor(c);
        } else {
            this.color = c;
        }
        return this;
    }

    public Color getColor() {
        return this.color;
    }

    /**
     * A null value leaves everything unchanged; otherwise the int is read as packed RGB, e.g.
     * 0xFF0000 gives opaque red.
     */
    public GeometryDisplay setColor(Integer cc, boolean all) {
        if (cc == null) {
            return this;
        }
        // The Color is built once and the same instance is handed to all three displays.
        Color c = new Color(cc);
        if (all && geom != null) {
            geom.getDisplaySel().setColor(c);
            geom.getDisplayStandard().setColor(c);
            geom.getDisplayOff().setColor(c);
        } else {
            this.color = c;
        }
        return this;
    }

    public GeometryDisplay setLabelWithBackground(boolean f) {
        return setLabelWithBackground(f, false);
    }

    public GeometryDisplay setLabelWithBackground(boolean f, boolean all) {
        if (all && geom != null) {
            geom.getDisplaySel().setLabelWithBackground(f);
            geom.getDisplayStandard().setLabelWithBackground(f);
            geom.getDisplayOff().setLabelWithBackground(f);
        } else {
            this.labelwithbackground = f;
        }
        return this;
    }
    
    public boolean getLabelWithBackground() {
        return labelwithbackground;
    }

    public GeometryDisplay setLabelColor(Color c) {
        return setLabelColor(c, false);
    }

    public GeometryDisplay setLabelColor(Color c, boolean all) {
        if (all && geom != null) {
            geom.getDisplaySel().setLabelColor(c);
            geom.getDisplayStandard().setLabelColor(c);
            geom.getDisplayOff().setLabelColor(c);
        } else {
            this.labelcolor = c;
        }
        return this;
    }

    public GeometryDisplay setLabelTextColor(Color c) {
        return setLabelTextColor(c, false);
    }

    public GeometryDisplay setLabelTextColor(Color c, boolean all) {
        if (all && geom != null) {
            geom.getDisplaySel().setLabelTextColor(c);
            geom.getDisplayStandard().setLabelTextColor(c);
            geom.getDisplayOff().setLabelTextColor(c);
        } else {
            this.labeltextcolor = c;
        }
        return this;
    }

    public GeometryDisplay setLinewidth(int w) {
        return setLinewidth(w, false);
    }

    /**
     * Boxed so that a null width can be passed and ignored; setLinewidth(int) reaches this
     * overload through autoboxing.
     */
    public GeometryDisplay setLinewidth(Integer w, boolean all) {
        if (w == null) {
            return this;
        }
        if (all && geom != null) {
            geom.getDisplaySel().setLinewidth(w);
            geom.getDisplayStandard().setLinewidth(w);
            geom.getDisplayOff().setLinewidth(w);
        } else {
            this.linewidth = w;
        }
        return this;
    }
    
    public int getLinewidth() {
        return linewidth;
    }

    /**
     * Returns nothing, unlike most setters, so it cannot be chained.
     */
    public void setLinetype(int linetype) {
        setLinetype(linetype, false);
    }
    
    public void setLinetype(int linetype, boolean all) {
        if (all && geom != null) {
            geom.getDisplaySel().setLinetype(linetype);
            geom.getDisplayStandard().setLinetype(linetype);
            geom.getDisplayOff().setLinetype(linetype);
        } else {
            this.linetype = linetype;
        }
    }

    /**
     * Has no all form; only this object's visibility changes.
     */
    public GeometryDisplay setVisible(boolean v) {
        this.visible = v;
        return this;
    }

    /**
     * Also returns nothing and cannot be chained.
     */
    public void setFontSize(float s) {
        setFontSize(s, false);
    }
    
    public void setFontSize(float s, boolean all) {
        if (all  && geom != null) {
            geom.getDisplaySel().setFontSize(s);
            geom.getDisplayStandard().setFontSize(s);
            geom.getDisplayOff().setFontSize(s);
        } else {
            this.fontsize = s;
        }
    }

    public GeometryDisplay setPointmarker(Image i) {
        return setPointmarker(i, false);
    }

    public GeometryDisplay setPointmarker(Image i, boolean all) {
        if (all && geom != null) {
            geom.getDisplaySel().setPointmarker(i);
            geom.getDisplayStandard().setPointmarker(i);
            geom.getDisplayOff().setPointmarker(i);
        } else {
            this.pointmarker = i;
        }
        return this;
    }

    /**
     * Builds a new stroke on each call, using linewidth as the stroke width.
     */
    public java.awt.Stroke getStoke() {
        if (linetype == LINE_DOT) {
            // Dotted: 3 units drawn and 6 skipped, with square caps, so each dot is extended by
            // half the line width at both ends.
            return new java.awt.BasicStroke(linewidth,
                    java.awt.BasicStroke.CAP_SQUARE, java.awt.BasicStroke.JOIN_MITER,
                    10.0f, new float[]{3f, 6f}, 0.0f);

        } else if (linetype == LINE_DASH) {
            // Dashed: 15 units drawn, 10 skipped, starting at phase 0.
            return new java.awt.BasicStroke(linewidth,
                    java.awt.BasicStroke.CAP_SQUARE, java.awt.BasicStroke.JOIN_MITER,
                    10.0f, new float[]{15f, 10f}, 0.0f);
        } else {
            // Any linetype other than LINE_DOT or LINE_DASH, including unknown values, gives a
            // solid stroke with default caps and joins.
            return new java.awt.BasicStroke(linewidth);
        }
    }

    /**
     * Create a simple circle as display
     * @param size the size of the circle in pixels
     * @return the display
     */
    public static GeometryDisplay createCircle(int size, Color c) {
        // The constructor already sets the type; setDisplay then sets the size and color, leaving
        // the other fields at their defaults (line width 5, font size 12, solid line).
        GeometryDisplay d = new GeometryDisplay(CIRCLE);
        d.setDisplay(CIRCLE, size, c);
        return d;
    }

    /**
     * Create a simple plus as display
     * @param size the size of the plus in pixels
     * @return the display
     */
    public static GeometryDisplay createPlus(int size, Color c) {
        // Same steps as createCircle with the PLUS marker; no geometry is linked, so later
        // all-flag calls act on this object only.
        GeometryDisplay d = new GeometryDisplay(PLUS);
        d.setDisplay(PLUS, size, c);
        return d;
    }

    /**
     * Create a simple x as display
     * @param size the size of the x in pixels
     * @return the display
     */
    public static GeometryDisplay createX(int size, Color c) {
        GeometryDisplay d = new GeometryDisplay(X);
        d.setDisplay(X, size, c);
        return d;
    }

    /**
     * Sets the width before the type, both on this object only, since the short setters are used.
     */
    public void setDashedLine(int i) {
        setLinewidth(i);
        setLinetype(LINE_DASH);
    }

    /**
     * The solid form of the same two calls; getStoke then returns a plain stroke of width i.
     */
    public void setSolidLine(int i) {
        setLinewidth(i);
        setLinetype(LINE_SOLID);
    }

    /**
     * Dotted form: with i = 2, getStoke yields a 2-pixel stroke with the 3 on, 6 off pattern.
     */
    public void setDottedLine(int i) {
        setLinewidth(i);
        setLinetype(LINE_DOT);
    }
}
