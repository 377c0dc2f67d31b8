/*
 * Runs small command-line programs in a separate JVM through MainRunner, with a temporary folder
 * as their working folder, and checks the files they write or the text they print.
 */
package at.grid.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.grid.MainRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainsTest {

    @TempDir
    Path dir;

    @Test
    void micMacXmlScalesTheTiles() throws Exception {
        // On a system where 'C:/temp/class' is a relative path, it lands inside the temporary
        // folder, which the started program uses as its working folder.
        Path src = Files.createDirectories(dir.resolve("C:/temp/class"));
        Files.writeString(src.resolve("PC_1.xml"), "<tile><Sz>1000 751</Sz><Offset>20 40</Offset></tile>");
        Files.writeString(src.resolve("MTDOrtho.xml"), "<ortho><NombrePixels>500 250</NombrePixels></ortho>");
        Files.writeString(src.resolve("other.xml"), "<x/>");
        MainRunner.run(dir.toFile(), MicMacXml.class);
        Path out = src.resolve("out40");
        // Every size is scaled by 0.4: 1000 x 751 becomes 400 x 300 (300.4 to 300), the offset 20
        // 40 becomes 8 16, and 500 x 250 becomes 200 x 100.
        assertEquals("400 300", new SAXBuilder().build(out.resolve("PC_1.xml").toFile()).getRootElement().getChildText("Sz"));
        assertEquals("8 16", new SAXBuilder().build(out.resolve("PC_1.xml").toFile()).getRootElement().getChildText("Offset"));
        assertEquals("200 100",
                new SAXBuilder().build(out.resolve("MTDOrtho.xml").toFile()).getRootElement().getChildText("NombrePixels"));
        assertTrue(Files.notExists(out.resolve("other.xml")));
    }

    @Test
    void smallToolsRunAndPrint() throws Exception {
        String compress = MainRunner.run(dir.toFile(), TestCompress.class);
        // the text of 294 characters, its gzip size, and the same text back after the round trip
        assertTrue(compress.contains("\n294\n"), compress);
        assertTrue(compress.contains("Wiederholt widerholt!</code></xml>\n"), compress);
        assertEquals(2, compress.split("\n294\n", -1).length - 1, "original and decompressed length: " + compress);
        String mac = MainRunner.run(dir.toFile(), TestMacAddress.class);
        assertTrue(mac.contains("----"), mac);
        assertTrue(mac.contains("SEVERE"), "the wmic call fails and is logged: " + mac);
        // The empty array is passed explicitly as the program arguments, and the dates program is
        // expected to print its conversion line five times.
        String dates = MainRunner.run(dir.toFile(), Tests.class, new String[0]);
        assertEquals(5, dates.split("20170702000000 -> ", -1).length - 1, dates);
    }
}
