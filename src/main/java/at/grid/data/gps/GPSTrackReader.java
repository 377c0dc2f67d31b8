/*
 * Reads GPX tracks and waypoints with JDOM, projects track points onto a local plane in metres,
 * gathers elevation statistics and draws an elevation profile with JFreeChart. Both public parse
 * methods build a Document with external entities and DTD loading turned off, then pass it to the
 * private parser. That parser resets and refills the positions, waypoints and elevation fields.
 * getChart, plot and the elevation getters all read what the last parse left, so a parse must come
 * first, and parsing again discards earlier results.
 */
package at.grid.data.gps;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class GPSTrackReader {

    /**
     * id starts at -1, which isValid reports as not valid.
     */
    int id = -1, difficulty, type;
    /** mean earth radius in metres */
    static final double EARTH_RADIUS = 6371000;
    String title;
    String description;
    ArrayList<GPSPosition> positions = new ArrayList<GPSPosition>();
    ArrayList<GPSWaypoint> waypoints = new ArrayList<GPSWaypoint>();

    /**
     * Sentinels that stay in place when no sampled track point has a readable elevation.
     */
    double minElev = 999999, maxElev = -999999;
    double distance;
    /**
     * Running sums of the rises and drops between consecutive sampled elevations.
     */
    double deltaElevUp = 0, deltaElevDown = 0;

    public boolean isValid() {
        return id >= 0;
    }

    public String getDescription() {
        return description;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public double getDistance() {
        return distance;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void parseGPXfile(File f, int interval) throws JDOMException, IOException {
        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities or DTDs
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = builder.build(f);
        parseGPXfile(doc, interval);
    }

    public void parseGPXfile(URL u, int interval) throws MalformedURLException, JDOMException, IOException {
        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities or DTDs
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = builder.build(u);
        parseGPXfile(doc, interval);
    }

    /**
     * Replaces positions, waypoints and the elevation figures on every call. Only trk/trkseg/trkpt
     * and top-level wpt elements in the root element's namespace are read.
     */
    private void parseGPXfile(Document doc, int interval) throws MalformedURLException, JDOMException, IOException {        
        Namespace ns = doc.getRootElement().getNamespace();
        positions = new ArrayList<GPSPosition>();
        waypoints = new ArrayList<GPSWaypoint>();
        minElev = 999999;
        maxElev = -999999;
        deltaElevUp = 0;
        deltaElevDown = 0;
        // ele0 holds the previous sampled elevation. 999999 marks that none has been seen yet, so
        // the first sample adds to neither sum.
        double ele0 = 999999;
        // x and y in metres: a plain equirectangular projection, scaled at the first point's
        // latitude
        double cosLat = Double.NaN;

        // count numbers every trkpt across all tracks and segments, including points whose data
        // fail to parse.
        int count = 0;
        List<Element> trks = doc.getRootElement().getChildren("trk", ns);
        for (Element trk : trks) {
            List<Element> trksegs = trk.getChildren("trkseg", ns);
            for (Element trkseg : trksegs) {
                List<Element> pts = trkseg.getChildren("trkpt", ns);
                for (Element p : pts) {
                    // A missing or non-numeric ele is swallowed by the empty catch. The position
                    // then still gets elevation 0, and that point skips the elevation figures.
                    double ele = 0;
                    try {
                        ele = Double.parseDouble(p.getChildText("ele", ns));
                        // Only every interval-th point, counting from the first, updates the
                        // statistics; with interval 2, points 0, 2, 4 and so on are sampled. Every
                        // point that parses still becomes a position.
                        if (count % interval == 0) {
                            if (minElev > ele) {
                                minElev = ele;
                            }
                            if (maxElev < ele) {
                                maxElev = ele;
                            }
                            // With sampled elevations 500, 520, 510, up gains 20 and down gains
                            // 10. An unchanged elevation takes the else branch and adds 0 to down.
                            if (ele0 < ele) {
                                deltaElevUp += ele - ele0;
                            } else if (ele0 != 999999) {
                                deltaElevDown += ele0 - ele;
                            }
                            ele0 = ele;
                        }
                    } catch (Exception ex) {
                    }
                    // A point whose lat or lon is missing or non-numeric is logged and left out of
                    // positions, but count still advances.
                    try {
                        String lat = p.getAttributeValue("lat");
                        String lon = p.getAttributeValue("lon");
                        double la = Double.parseDouble(lat), lo = Double.parseDouble(lon);
                        // The cosine is taken once, from the first point that parses, so every x
                        // value uses that latitude's scale.
                        if (Double.isNaN(cosLat)) {
                            cosLat = Math.cos(Math.toRadians(la));
                        }
                        // x = R·lon·cos(lat0) and y = R·lat, with angles in radians. For example,
                        // 0.001° of latitude gives about 111 m in y.
                        positions.add(new GPSPosition(EARTH_RADIUS * Math.toRadians(lo) * cosLat,
                                EARTH_RADIUS * Math.toRadians(la), la, lo, ele));
                    } catch (Exception ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Invalid point: "+ex.getMessage(), ex);
                    }
                    count++;
                }
            }
        }

        // Waypoints are read only directly under the root. A missing or non-numeric lat or lon
        // throws out of this method, after positions have already been refilled.
        List<Element> wpts = doc.getRootElement().getChildren("wpt", ns);
        for (Element p : wpts) {
            String lat = p.getAttributeValue("lat");
            String lon = p.getAttributeValue("lon");
            String name = p.getChildText("name", ns);
            waypoints.add(new GPSWaypoint(Double.parseDouble(lat), Double.parseDouble(lon), name));
        }
    }

    /**
     * Returns the list field itself; the next parse assigns a new list rather than clearing this
     * one.
     */
    public List<GPSPosition> getPositions() {
        return positions;
    }

    public List<GPSWaypoint> getWaypoints() {
        return waypoints;
    }

    public JFreeChart getChart() {
        // Create chart
        JFreeChart chart = ChartFactory.createXYAreaChart("", "Distanz", "", null, PlotOrientation.VERTICAL, true, true, false);
        chart.removeLegend();
        XYPlot plot = chart.getXYPlot();

        plot.setBackgroundPaint(new Color(0.9f, 0.9f, 0.9f));
        plot.setDomainGridlinePaint(Color.DARK_GRAY);
        plot.setRangeGridlinePaint(Color.DARK_GRAY);

        XYSeriesCollection ds = new XYSeriesCollection();
        
        XYSeries s = new XYSeries("Profil");
        // dist sums straight-line metres between neighbours in the flat positions list, so a gap
        // between segments or tracks counts as one straight hop.
        double dist = 0, x0 = 0, y0 = 0;
        boolean first = true;
        for (GPSPosition p : getPositions()) {
            if (first) {
                first = false;
            } else {
                dist += Math.sqrt((p.y - y0) * (p.y - y0) + (p.x - x0) * (p.x - x0));
            }
            // Each point is added at the distance reached with its own step, so the first point
            // sits at 0 and the last at the track's length.
            s.add(dist / 1000, p.ele);
            // The current point becomes the start of the next step.
            x0 = p.x;
            y0 = p.y;
        }
        ds.addSeries(s);

        // Distance axis in km
        NumberAxis domainAxis = new NumberAxis();
        domainAxis.setRange(0, dist / 1000);
        // Tick spacing in km grows with track length, and the thresholds are in metres. For
        // example, 30000 m passes the over-20000 test and gets 10 km ticks, while anything up to
        // 10000 m keeps 2 km ticks.
        double tickunit = 2;
        if (dist > 150000) {
            tickunit = 50;
        } else if (dist > 50000) {
            tickunit = 20;
        } else if (dist > 20000) {
            tickunit = 10;
        } else if (dist > 10000) {
            tickunit = 5;
        }
        domainAxis.setTickUnit(new NumberTickUnit(tickunit));
        plot.setDomainAxis(domainAxis);
        plot.setDomainAxisLocation(AxisLocation.TOP_OR_RIGHT);

        // Elevation axis
        NumberAxis axis = new NumberAxis();
        // The elevation range is fixed at 500 to 2500 in steps of 500, whatever the track's own
        // minimum and maximum are.
        axis.setRange(500, 2500);
        axis.setTickUnit(new NumberTickUnit(500));
        axis.setTickMarksVisible(false);
        axis.setVisible(true);

        plot.setRangeAxis(0, axis);

        // Set dataset 1 to plot and map to the range axis
        plot.setDataset(0, ds);

        plot.setRenderer(0, new XYAreaRenderer(XYAreaRenderer.AREA));
        // The profile is the only series in dataset 0, and it is filled dark blue.
        plot.getRendererForDataset(plot.getDataset(0)).setSeriesPaint(0, new Color(10, 10, 100));
        plot.mapDatasetToRangeAxis(0, 0);

        return chart;
    }

    /**
     * Builds a new chart from the current positions and shows it in a 500 by 100 window, so it
     * needs a prior parse and a display.
     */
    public void plot() {
        ChartPanel chartPanel = new ChartPanel(getChart());

        JFrame frame = new JFrame("Diagram");
        frame.setSize(500, 100);
        frame.setContentPane(chartPanel);
        frame.setVisible(true);
    }

    public double getMaxElev() {
        return maxElev;
    }

    public double getMinElev() {
        return minElev;
    }

    public double getDeltaElevUp() {
        return deltaElevUp;
    }

    public double getDeltaElevDown() {
        return deltaElevDown;
    }

    /**
     * Parses a fixed local file with interval 2 and prints the elevation range and the total
     * ascent and descent, cast to whole numbers.
     */
    public static void main(String[] args) throws Exception {
        GPSTrackReader t = new GPSTrackReader();
        File f = new File("c:/temp/RASCHOETZ.gpx");
        t.parseGPXfile(f, 2);
        System.out.println("H\ufffdhe von " + (int) t.getMinElev() + " - " + (int) t.getMaxElev() + " m");
        System.out.println("Anstieg gesamt " + (int) t.getDeltaElevUp() + " m");
        System.out.println("Abstieg gesamt " + (int) t.getDeltaElevDown() + " m");
    }
}
