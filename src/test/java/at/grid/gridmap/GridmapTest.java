/*
 * Starts two servers once for the whole class, both on loopback. One is an HTTP server that
 * answers the CGI path and records each decoded query. The other is Jetty, which runs the web
 * application from src/main/webapp on a free port. The servlet test calls the web application and
 * then checks, through last(), the exact query the servlets passed on to the CGI. The tool tests
 * run each main class through MainRunner in a temporary folder and check its printed output, the
 * recorded request count or the files it writes.
 */
package at.grid.gridmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.grid.MainRunner;
import at.grid.gridmap.util.AnalysePerformanceTest;
import at.grid.gridmap.util.Mapfile;
import at.grid.gridmap.util.Performance;
import at.grid.gridmap.util.PerformanceTester;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import mapserver.MapServerStandIn;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The two map servlets run in Jetty from the web.xml of the main code; the MapServer CGI is the
 * stand-in of stubs/ on 127.0.0.1:8081, where the web.xml points them.
 */
class GridmapTest {

    static HttpServer mapserver;
    static Server jetty;
    static String base;
    /**
     * The HTTP server's handler thread writes to this list while the test thread reads it, hence a
     * copy-on-write list. It is never cleared, so tests compare sizes before and after rather than
     * absolute counts.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        mapserver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8081), 0);
        mapserver.createContext("/cgi-bin/", ex -> {
            // URLDecoder also turns each '+' into a space, which is why the expected queries below
            // hold spaces between the extent numbers.
            requests.add(URLDecoder.decode(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
            MapServerStandIn.handle(ex);
        });
        mapserver.start();
        // Port 0 lets the system pick a free port; the port actually bound is read back from the
        // first connector after start and kept in base.
        jetty = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        WebAppContext app = new WebAppContext("src/main/webapp", "/");
        // Classes are looked up on the test's class path before the web application's own folders.
        app.setParentLoaderPriority(true);
        jetty.setHandler(app);
        jetty.start();
        base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
    }

    @AfterAll
    static void stop() throws Exception {
        jetty.stop();
        mapserver.stop(0);
    }

    /**
     * Throws IndexOutOfBoundsException when nothing has been recorded yet, so call it only after a
     * request has reached the CGI.
     */
    static String last() {
        return requests.get(requests.size() - 1);
    }

    @Test
    void servletsServeMapsOfTheRequestedExtent() throws Exception {
        // Each '+' in the query stands for a space, giving the extent as minx miny maxx maxy.
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/demo?mapext=0+0+6000+4000").openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("image/png", c.getContentType());
        BufferedImage img = ImageIO.read(c.getInputStream());
        assertEquals(600, img.getWidth());
        assertEquals(400, img.getHeight());
        // 6000 m over 600 pixels at 82 dpi is about 1:32000
        assertEquals("mode=map&map=/var/wwwdata/ortsplan/gridmap_09.map&mapext=0.0 0.0 6000.0 4000.0&mapsize=600 400"
                + "&layers=schummer administration landcover poi&map_imagetype=png&map_scalebar_status=embed", last());

        // without an extent the full extent, its height from the map's 600 x 400
        ImageIO.read(new URL(base + "/demo").openStream());
        // The full extent is 591099 wide and 394066 high, and 591099 × 400 / 600 = 394066, so the
        // height follows the image's 3:2 shape.
        assertTrue(last().contains("map=/var/wwwdata/ortsplan/gridmap_02.map&mapext=3929450.0 2135141.0 4520549.0 2529207.0&"),
                last());
        // 1000 m at 1:5400
        ImageIO.read(new URL(base + "/innsbruck?mapext=4100000+2290000+4101000").openStream());
        // Only three numbers are given, so maxy is derived: a width of 1000 × 400 / 600 is 666.67,
        // giving the prefix 2290666 checked here.
        assertTrue(last().contains("map=/var/wwwdata/innsbruck/gridmap_03.map&mapext=4100000.0 2290000.0 4101000.0 2290666."),
                last());
        // Each map has its own layer list; this one holds two layers more than the demo map.
        assertTrue(last().contains("&layers=schummer rothos administration landcover wa poi&"), last());

        // An extent whose minx of 10 lies above its maxx of 5 is answered with status 400.
        HttpURLConnection bad = (HttpURLConnection) new URL(base + "/demo?mapext=10+0+5+4").openConnection();
        assertEquals(400, bad.getResponseCode());
    }

    @Test
    void performanceToolsTimeTheirRequests(@TempDir Path dir) throws Exception {
        // Three requests go to the demo servlet; only the summary lines are checked because the
        // timing values vary.
        String out = MainRunner.run(dir.toFile(), Performance.class, "3", base + "/demo");
        assertTrue(out.contains("... done\ncount 3\nResult:\n  ave   "), out);

        int before = requests.size();
        // Mode map sends its two requests straight to the CGI port, so the recorded list grows by
        // exactly two. The last three arguments are the count, the scale and the CGI address.
        out = MainRunner.run(dir.toFile(), PerformanceTester.class, "map", "2", "7870", "http://127.0.0.1:8081/cgi-bin/mapserv500");
        assertTrue(out.contains(".. done\ncount 2\n"), out);
        assertEquals(before + 2, requests.size());
        // The extent numbers change per request, so only their form of four integers is matched.
        assertTrue(last().matches("mode=map&map=/var/wwwdata/gpsserver/ticom_11.map&layers=administration landcover road cities parking"
                + "&mapext=\\d+ \\d+ \\d+ \\d+"), last());

        // Mode data goes through the demo servlet, which forwards each request to the CGI, so the
        // count rises by two more.
        out = MainRunner.run(dir.toFile(), PerformanceTester.class, "data", "2", base + "/demo");
        assertTrue(out.contains(".. done\ncount 2\n"), out);
        assertEquals(before + 4, requests.size());

        // Mode layer only prints shell commands and sends no request: first an echo of the scale
        // into the log, then the drawing commands.
        out = MainRunner.run(dir.toFile(), PerformanceTester.class, "layer", "3", "7870");
        String[] lines = out.split("\n");
        assertEquals("echo \"SCALE (1:7870)\" > /home/mapuser/maptest/out.txt", lines[0]);
        assertEquals(5, lines.length);
        assertTrue(lines[3].matches("/usr/bin/shp2img -m /var/wwwdata/gpsserver/ticom_11.map -o /home/mapuser/maptest/image7870_2.jpg"
                + " -l \"administration landcover road cities parking\" -e (\\d+) (\\d+) (\\d+) (\\d+) -s 1000 1000 -map_debug 3"
                + " 2>> /home/mapuser/maptest/out.txt"), lines[3]);
        // Takes the four extent numbers of the first drawing command; maxx minus minx must be 2437
        // at this scale.
        String[] e = lines[1].split(" -e ")[1].split(" ");
        assertEquals(2437, Integer.parseInt(e[2]) - Integer.parseInt(e[0]));
    }

    @Test
    void analyseSumsUpTheTimesPerLayer(@TempDir Path dir) throws Exception {
        // The tool reads its log from z:/maptest/out.txt, so a folder of that name is created
        // inside the temporary folder handed to MainRunner.
        Path log = Files.createDirectories(dir.resolve("z:/maptest")).resolve("out.txt");
        Files.writeString(log, "SCALE (1:7870)\n"
                + "[Mon Jan 21 10:00:00 2008].1 msDrawMap(): Layer 0 (roads), 0.010s\n"
                + "[Mon Jan 21 10:00:01 2008].2 msDrawMap(): Layer 0 (roads), 0.030s\n"
                + "[Mon Jan 21 10:00:01 2008].3 msDrawMap(): Layer 1 (lakes), 0.002s\n"
                + "[Mon Jan 21 10:00:02 2008].4 shp2img total time: 0.050s\n"
                + "[Mon Jan 21 10:00:03 2008].5 shp2img total time: 0.070s\n");
        String out = MainRunner.run(dir.toFile(), AnalysePerformanceTest.class);
        // For each layer the tool prints the min, average and max. The roads entries of 0.010 and
        // 0.030 give 0.01, 0.02 and 0.03. The single lakes entry gives 0.002 three times. The two
        // totals of 0.050 and 0.070 give 0.05, 0.06 and 0.07.
        assertTrue(out.contains("0.002\t0.002\t0.002\t   Layer 1 (lakes)\n0.01\t0.02\t0.03\t   Layer 0 (roads)\n0.05\t0.06\t0.07\t  TOTAL TIME\n"),
                out);
    }

    @Test
    void mapfileWritesOneFilePerScaleRow(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("header.map"), "MAP\n");
        Files.writeString(dir.resolve("footer.map"), "END\n");
        // The first CSV row names one column per layer. The rows keyed g, c, p, d, f, t and l give
        // the group, connection type, processing, data, filter, type and label item. Each later
        // row with a scale range becomes one map file.
        Files.writeString(dir.resolve("data.csv"), "min;max;roads;lakes\n"
                + "g;g;traffic;water\nc;c;postgis;postgis\np;p;CLOSE_CONNECTION=DEFER;\n"
                + "d;d;the_geom from roads;the_geom from lakes\nf;f;type=1;\nt;t;LINE;POLYGON\nl;l;name;\n"
                + "0;10000;STYLE COLOR 0 0 0 END;STYLE COLOR 0 0 255 END\n"
                + "10000;;STYLE COLOR 0 0 0 END;\n");
        // db and host go into the connection string, and prefix names the output files, numbered
        // from 01.
        String out = MainRunner.run(dir.toFile(), Mapfile.class, "db=gis", "host=dbhost", "prefix=city");
        assertTrue(out.contains("saved 'city_01.map'\nsaved 'city_02.map'"), out);
        String first = Files.readString(dir.resolve("city_01.map"));
        assertTrue(first.startsWith("# SCALE RANGE 0 - 10000\nMAP\n"), first);
        assertTrue(first.contains("NAME roads\nCONNECTION 'user=mapuser host=dbhost dbname=gis'\nCONNECTIONTYPE postgis\n"
                + "PROCESSING 'CLOSE_CONNECTION=DEFER'\nDATA 'the_geom from roads'\nFILTER \"type=1\"\n    TYPE LINE\n"
                + "LABELITEM 'name'\nCLASS\nSTYLE COLOR 0 0 0 END\nEND\nEND\n"), first);
        // Layers are numbered from 0 in column order, so lakes, the second column, is Nr. 1.
        assertTrue(first.contains("# Nr. 1\nLAYER\nGROUP water\nNAME lakes\n"), first);
        String second = Files.readString(dir.resolve("city_02.map"));
        // The lakes cell of the second scale row is empty, so that file holds no lakes layer.
        assertTrue(second.contains("NAME roads") && !second.contains("NAME lakes"), second);
        // The footer text follows the last layer.
        assertTrue(second.endsWith("END\nEND\n"), second);
    }
}
