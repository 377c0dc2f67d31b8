/*
 * Tests the keyword file parser: key-value lines split by space, '=', ':' or tab, quoted values,
 * three comment forms, nested file includes, date parsing, and tables that open with "name
 * table(...)" and close with "name.end", read through typed column accessors. It also checks the
 * errors raised for malformed tables and keywords. read must run before any lookup.
 */
package at.grid.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileParserTest {

    @TempDir
    Path dir;

    /**
     * Writes text into the temporary folder and returns the file.
     */
    File write(String name, String text) throws IOException {
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    @Test
    void keywordsCommentsIncludesAndTables() throws Exception {
        // inc.txt includes a further file and then goes on with its own lines, so both nested
        // inclusion and the return to the including file are checked.
        write("inc.txt", "included: yes\nfile.include inner.txt\nouter again\n");
        write("inner.txt", "inner 1\n");
        File f = write("main.txt", "# settings\n"
                + "Title \"Two words\"\n"
                + "// another comment\n"
                + "/* a block\n   over lines */\n"
                + "/* one line */\n"
                + "width=12\n"
                + "ratio:\t2.5\n"
                + "missing -\n"
                + "start 02.03.2020\n"
                + "file.include inc.txt\n"
                + "datetimeformat yyyy-MM-dd'T'HH\n"
                + "Levels table(Date,Time,Depth,Count)\n"
                + "01.01.2020 2020-01-01T06 1.5 3\n"
                + "02.01.2020;2020-01-02T18;nan;4\n"
                + "Levels.end\n"
                + "after 1\n");
        FileParser fp = new FileParser(f);
        fp.read();
        // Lookups ignore case ("Title" against "title", "width" against "WIDTH"), and the quotes
        // are removed.
        assertEquals("Two words", fp.getStringValue("title"));
        assertEquals(12, fp.getIntegerValue("WIDTH"));
        assertEquals(2.5, fp.getDoubleValue("ratio"));
        // The value "-" is read as NaN.
        assertTrue(Double.isNaN(fp.getDoubleValue("missing")));
        assertEquals(7.0, fp.getDoubleValue("nothere", 7.0));
        assertThrows(FileParsingException.class, () -> fp.getStringValue("nothere"));
        assertEquals("yes", fp.getStringValue("included"));
        assertEquals("1", fp.getStringValue("after"));
        assertEquals("1", fp.getStringValue("inner"));
        assertEquals("again", fp.getStringValue("outer"));
        // The nine are title, width, ratio, missing, start, included, inner, outer and after. The
        // datetimeformat line is not stored as a keyword, yet the table's Time column is read with
        // its pattern.
        assertEquals(9, fp.getNoOfKeywords());
        assertFalse(fp.hasKeyword("datetimeformat"));
        fp.setDateFormat("dd.MM.yyyy");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        // With dd.MM.yyyy, "02.03.2020" is 2 March 2020, at midnight in UTC.
        assertEquals("2020-03-02 00:00", day.format(fp.getDateValue("start", TimeZone.getTimeZone("UTC"))));

        DataTable t = fp.getTable("Levels");
        assertEquals(2, t.getNoOfRows());
        // Column names are stored in lower case.
        assertEquals("depth", t.getColumnDef(2));
        assertEquals(1.5, t.getDouble("depth", 0));
        // The second row is split on ';', and its "nan" is read as NaN.
        assertTrue(Double.isNaN(t.getDouble(2, 1)));
        assertEquals(4, t.getInteger("count", 1));
        assertEquals(3L, t.getLong(3, 0));
        assertEquals("02.01.2020", t.getString("date", 1));
        // The first row whose count is 4 is row 1.
        assertEquals(1, t.getFirstRow("count", 4));
        assertEquals("2020-01-01 00:00", day.format(t.getDate("date", 0, TimeZone.getTimeZone("UTC"))));
        // the table's date-time values are read in GMT+1
        assertEquals("2020-01-02 17:00", day.format(t.getDateTime("time", 1)));
        // 1 January 2020 is Julian day 2458850
        assertEquals(2458850, t.getJulianDay("date", 0, TimeZone.getDefault()));
    }

    @Test
    void tableErrorsAreReported() throws Exception {
        // The row "3" holds one value where the header declares two.
        FileParser fp = new FileParser(write("bad.txt", "t table(a,b)\n1 2\n3\nt.end\n"));
        IOException e = assertThrows(IOException.class, fp::read);
        assertTrue(e.getMessage().contains("Insufficient number of values in table, line 2"), e.getMessage());
        FileParser lonely = new FileParser(write("lonely.txt", "keyword\n"));
        assertTrue(assertThrows(IOException.class, lonely::read).getMessage().contains("Missing value after keyword in line 1"));
        // A keyword followed by two values fails.
        FileParser two = new FileParser(write("two.txt", "key a b\n"));
        assertThrows(IOException.class, two::read);
        // a table without columns in its header takes them from the next line
        FileParser header = new FileParser(write("header.txt", "t table()\nx y\n1 2\nT.END\n"));
        header.read();
        assertEquals(2, header.getTable("t").getInteger("y", 0));
    }
}
