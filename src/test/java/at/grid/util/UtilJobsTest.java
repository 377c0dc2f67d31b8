/*
 * Tests utility classes of the package: XML getters by attribute and by XPath, image loading from
 * JPEG files, a TIFF-to-BMP conversion run in its own JVM, and progress reporting through a logger
 * and a simulation listener. Each test builds its own input, either in memory or in a temporary
 * folder.
 */
package at.grid.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.grid.MainRunner;
import at.grid.gui.LineTester;
import at.grid.util.model.SimulationProgressListener;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilJobsTest {

    @TempDir
    Path dir;

    @Test
    void xmlAttributeAndXPathGetters() throws Exception {
        // The document holds one value of each kind needed below: a decimal, an integer, a
        // non-number, text, a boolean word, an integer and a number beyond int range, plus a
        // second page.
        Element root = new SAXBuilder().build(new StringReader("<report><page size=\"2.5\" n=\"3\" bad=\"x\">"
                + "<title lang=\"de\">Karte</title><show>Ja</show><count>12</count><big>9000000000</big></page>"
                + "<page n=\"4\"/></report>")).getRootElement();
        Element page = root.getChild("page");
        assertEquals(2.5f, XML.getAttributeFloat(page, "size"));
        assertEquals(2.5, XML.getAttributeDouble(page, "size"));
        assertEquals(3, XML.getAttributeInt(page, "n"));
        // Attributes that are missing or do not parse give null rather than an exception.
        assertNull(XML.getAttributeInt(page, "bad"));
        assertNull(XML.getAttributeDouble(page, "none"));

        assertEquals("de", XML.getXPathAttributeValue(root, "page/title/@lang"));
        assertEquals("en", XML.getXPathAttributeValue(root, "page/title/@none", "en"));
        assertNull(XML.getXPathAttribute(root, "page/title"), "an element is no attribute");
        assertEquals("Karte", XML.getXPathElementText(root, "page/title"));
        assertEquals("-", XML.getXPathElementText(root, "page/none", "-"));
        assertTrue(XML.getXPathElementBoolean(root, "page/show"));
        assertTrue(XML.getXPathElementBoolean(root, "page/none", true));
        assertEquals(12, XML.getXPathElementInt(root, "page/count"));
        // 'Karte' is no integer, so the default 5 is returned; 9000000000 exceeds the int range
        // and is read as a long.
        assertEquals(5, XML.getXPathElementInt(root, "page/title", 5));
        assertEquals(9000000000L, XML.getXPathElementLong(root, "page/big"));
        assertEquals(2, XML.getXPathElements(root, "//page").size());
        // page[2] is the second page, whose n is 4, read as the double 4.0.
        assertEquals(4.0, XML.getXpathDouble(root, "page[2]/@n", 0));
        Element title = page.getChild("title");
        // getXPath gives the path of the parent element, while getFullXPath appends the given name
        // to it.
        assertEquals("/report/page", XML.getXPath(title));
        assertEquals("/report/page/title", XML.getFullXPath(title, "title"));
    }

    @Test
    void imagesAreReadAlsoWhenCmyk() throws Exception {
        BufferedImage rgb = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        rgb.setRGB(0, 0, 0xff0000);
        File jpg = dir.resolve("rgb.jpg").toFile();
        ImageIO.write(rgb, "jpg", jpg);
        assertEquals(8, ImageHelper.loadImage(jpg).getWidth());
        assertEquals(6, ImageHelper.loadImage(jpg.toURI().toURL()).getHeight());

        // a four-channel (CMYK) JPEG, which ImageIO itself refuses
        BufferedImage cmyk = new BufferedImage(8, 6, BufferedImage.TYPE_4BYTE_ABGR);
        File cmykFile = dir.resolve("cmyk.jpg").toFile();
        ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
        // Closing the stream before the read makes sure the file is complete.
        try (ImageOutputStream out = ImageIO.createImageOutputStream(cmykFile)) {
            w.setOutput(out);
            // Only the raster is passed, with no colour model or metadata, so the four bands are
            // written as they are.
            w.write(new IIOImage(cmyk.getRaster(), null, null));
        }
        BufferedImage read = ImageHelper.loadImage(cmykFile);
        assertNotNull(read);
        assertEquals(8, read.getWidth());
    }

    @Test
    void lineTesterConvertsItsTiffToBmp() throws Exception {
        // The drive-style path becomes a folder under the temporary folder, which is the working
        // folder of the LineTester run.
        Files.createDirectories(dir.resolve("c:/temp"));
        BufferedImage img = new BufferedImage(5, 4, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(1, 1, 0xff00ff00);
        ImageIO.write(img, "tif", dir.resolve("c:/temp/bild.tif").toFile());
        MainRunner.run(dir.toFile(), LineTester.class);
        BufferedImage bmp = ImageIO.read(dir.resolve("c:/temp/bild.bmp").toFile());
        assertEquals(5, bmp.getWidth());
        // The alpha byte is masked off, so only the green of the pixel written at (1, 1) is
        // compared.
        assertEquals(0x00ff00, bmp.getRGB(1, 1) & 0xffffff);
    }

    @Test
    void progressHandlersAndEstimates() {
        Logger log = Logger.getLogger("progress-test");
        // Without parent handlers, the messages go only to the capturing handler below, in order.
        log.setUseParentHandlers(false);
        List<String> lines = new ArrayList<>();
        log.addHandler(new Handler() {
            public void publish(LogRecord r) {
                lines.add(r.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        ProgressHandler h = new LoggerProgressHandler(log, "Import");
        h.switchToDeterminate(10);
        h.progress("reading", 3);
        h.setDisplayName("Export");
        h.progress(4);
        h.doneWithConfirm("ignored");
        // Renaming changes the later messages, progress without text has no brackets, and the
        // confirm text does not appear.
        assertEquals(List.of("Setting workunits for 'Import' to 10", "Setting progress for 'Import' to #3 (reading)",
                "Setting progress for 'Export' to #4", "DoneExport!"), lines);
        ProgressHandler quiet = new DefaultProgressHandler();
        // The default handler is only called; nothing is checked except that the calls do not
        // throw.
        quiet.progress(1);
        quiet.done();

        // with min above 0 the estimates go on as progress moves
        List<Long> etas = new ArrayList<>();
        boolean[] finished = { false };
        SimulationProgressListener l = new SimulationProgressListener() {
            public void etaUpdated(long eta) {
                etas.add(eta);
            }

            public void progressUpdated() {
            }

            public void sendMessage(String message) {
            }

            public void finished() {
                finished[0] = true;
            }
        };
        l.prepare(1000, 3000);
        // no estimate before progress moves
        l.progressChanged(1000);
        assertEquals(0, etas.size());
        long t0 = System.currentTimeMillis();
        // Busy-waits at least 20 ms so that the first step takes a measurable time.
        while (System.currentTimeMillis() - t0 < 20) {
            Thread.onSpinWait();
        }
        l.progressChanged(1001);
        int before = etas.size();
        assertEquals(1, before);
        // about one second's worth of steps later comes the next estimate
        l.progressChanged(1001 + (int) (1000f * 1 / Math.max(1, System.currentTimeMillis() - t0)) + 200);
        assertEquals(2, etas.size());
        assertFalse(finished[0]);
        l.progressChanged(3000);
        // Reaching 3000, the maximum given to prepare, calls finished.
        assertTrue(finished[0]);
    }
}
