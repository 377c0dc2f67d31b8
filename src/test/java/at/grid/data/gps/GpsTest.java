/*
 * Tests the GPX track reader against a small generated file, checking the parsed track points and
 * waypoints, the elevation minimum, maximum, total climb and total descent under a sampling step,
 * the distance axis of the elevation chart, the Swing window that shows it, and the summary the
 * main method prints. Each test writes its GPX into the JUnit temporary folder through the gpx
 * helper and parses it with a reader. One test reuses a reader to show that a second parse
 * replaces the earlier figures.
 */
package at.grid.data.gps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.grid.MainRunner;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GpsTest {

    /**
     * JUnit creates this temporary folder before each test and deletes it afterwards, and every
     * GPX file is written below it.
     */
    @TempDir
    Path dir;

    /** Five track points 0.001 degrees of latitude apart (about 111 m each), and one waypoint. */
    File gpx(Path folder, String version) throws Exception {
        // The namespace is built from the version, so "1.1" ends in GPX/1/1 and the same helper
        // can produce both a 1.1 and a 1.0 file.
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\"?>\n<gpx version=\"" + version
                + "\" xmlns=\"http://www.topografix.com/GPX/" + version.replace('.', '/') + "\">\n"
                + "<wpt lat=\"47.5\" lon=\"11.25\"><name>Hut</name></wpt>\n<trk><trkseg>\n");
        // Between consecutive points the elevations rise by 40, 10 and 70 and fall once by 20 (540
        // to 520).
        int[] ele = { 500, 540, 520, 530, 600 };
        for (int ii = 0; ii < ele.length; ii++) {
            // Latitude grows by 0.001 per point at a fixed longitude, so consecutive points lie
            // the same distance apart.
            s.append("<trkpt lat=\"" + (47 + ii * 0.001) + "\" lon=\"11\"><ele>" + ele[ii] + "</ele></trkpt>\n");
        }
        // The sixth point has a latitude that is not a number and an outlying elevation. The
        // assertions below show that the reader leaves it out of the positions but still uses its
        // elevation.
        s.append("<trkpt lat=\"bad\" lon=\"11\"><ele>9999</ele></trkpt>\n</trkseg></trk></gpx>\n");
        Files.createDirectories(folder);
        // Files.writeString returns the path it wrote, and that path is turned into the File the
        // reader takes.
        return Files.writeString(folder.resolve("track.gpx"), s).toFile();
    }

    @Test
    void readsTrackWaypointsAndElevationSums() throws Exception {
        GPSTrackReader t = new GPSTrackReader();
        t.parseGPXfile(gpx(dir, "1.1"), 1);
        assertEquals(5, t.getPositions().size(), "the point without a valid latitude is dropped");
        assertEquals(47.001, t.getPositions().get(1).lat, 1e-9);
        assertEquals(540, t.getPositions().get(1).ele);
        assertEquals(1, t.getWaypoints().size());
        assertEquals("Hut", t.getWaypoints().get(0).name);
        assertEquals(11.25, t.getWaypoints().get(0).lon);
        // the bad point is still counted for sampling, and its elevation too
        assertEquals(500, t.getMinElev());
        assertEquals(9999, t.getMaxElev());
        // With a step of 1 every point is sampled. The climbs are 500 to 540 (+40), 520 to 530
        // (+10), 530 to 600 (+70) and 600 to 9999 (+9399).
        assertEquals(40 + 10 + 70 + 9399, t.getDeltaElevUp());
        assertEquals(20, t.getDeltaElevDown());

        // the same reader on a second file counts that file alone
        GPSTrackReader every2 = t;
        every2.parseGPXfile(gpx(dir, "1.0"), 2);
        // points 0, 2, 4: 500, 520, 600
        assertEquals(600, every2.getMaxElev());
        assertEquals(100, every2.getDeltaElevUp());
        assertEquals(0, every2.getDeltaElevDown());
    }

    @Test
    void elevationProfileRunsOverTheTrackLength() throws Exception {
        GPSTrackReader t = new GPSTrackReader();
        t.parseGPXfile(gpx(dir, "1.1"), 1);
        JFreeChart chart = t.getChart();
        // 4 steps of 0.001 degrees of latitude on a sphere of 6371 km
        double km = 4 * 6371 * Math.toRadians(0.001);
        XYPlot plot = (XYPlot) chart.getPlot();
        assertEquals(km, plot.getDomainAxis().getUpperBound(), 1e-9);
        // the first point sits at 0, the second one step on, the last at the track's length
        assertEquals(0, plot.getDataset().getXValue(0, 0));
        assertEquals(km / 4, plot.getDataset().getXValue(0, 1), 1e-9);
        assertEquals(km, plot.getDataset().getXValue(0, 4), 1e-9);
        // This only checks that the chart renders at the requested width.
        assertEquals(500, chart.createBufferedImage(500, 100).getWidth());
    }

    @Test
    void plotOpensTheProfileWindow() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs an X server (xvfb-run)");
        GPSTrackReader t = new GPSTrackReader();
        t.parseGPXfile(gpx(dir, "1.1"), 1);
        // plot is run on the event dispatch thread, and the test waits for it to finish.
        SwingUtilities.invokeAndWait(t::plot);
        boolean shown = false;
        // The window is found by its title among all frames and disposed, so it does not stay open
        // after the test.
        for (Frame f : Frame.getFrames()) {
            if ("Diagram".equals(f.getTitle()) && f.isShowing()) {
                shown = true;
                f.dispose();
            }
        }
        assertTrue(shown);
    }

    @Test
    void mainPrintsTheFiguresOfItsTrack() throws Exception {
        // The track is placed as c:/temp/RASCHOETZ.gpx below the temporary folder, which
        // MainRunner.run receives together with the class whose printed output it returns.
        Files.move(gpx(dir.resolve("c:/temp"), "1.1").toPath(), dir.resolve("c:/temp/RASCHOETZ.gpx"));
        String out = MainRunner.run(dir.toFile(), GPSTrackReader.class);
        // the main samples every second point, which passes over the bad one
        assertTrue(out.contains("he von 500 - 600 m\nAnstieg gesamt 100 m\nAbstieg gesamt 0 m"), out);
    }
}
