/*
 * Checks the station data layer: reading station files into DataStationManager, writing stations
 * and containers as tab-separated tables, and the date handling of TimeSeries, unit conversion,
 * type name parsing and Dataset interpolation. stationFile writes files into a JUnit temporary
 * folder; load reads them through a station definition of header keys and a data definition naming
 * the table, its date column, a from and to date and the column types.
 */
package at.grid.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StationTest {

    @TempDir
    Path dir;

    static final SimpleDateFormat DAY = new SimpleDateFormat("dd.MM.yyyy");

    static Date day(String d) throws Exception {
        return DAY.parse(d);
    }

    File stationFile(String name, String rows) throws Exception {
        // For "Kar" the file holds name "Kar Alm", short Kar, x 100.5, y 200, z 1500, then data
        // table(date,temp,precip), the rows and data.end.
        return Files.writeString(dir.resolve(name + ".txt"), "name \"" + name + " Alm\"\nshort " + name
                + "\nx 100.5\ny 200\nz 1500\ndata table(date,temp,precip)\n" + rows + "data.end\n").toFile();
    }

    /**
     * Five days, one row each; "-" and "nan" both read as missing while -2 is a number, and the
     * first and last rows fall outside load's window.
     */
    static final String ROWS = "01.01.2020 9 9\n02.01.2020 1.5 0\n03.01.2020 - 2\n04.01.2020 -2 nan\n05.01.2020 7 7\n";

    DataStationManager load(String... names) throws Exception {
        FileStationDefinition sd = new FileStationDefinition("name", "short", "x", "y", "z");
        // Rows from 02.01 to 04.01, both ends included, are kept, giving three values per series.
        FileDataDefinition dd = new FileDataDefinition("data", "date", day("02.01.2020"), day("04.01.2020"));
        dd.addData("temp", DataType.TEMP_AVE);
        dd.addData("precip", DataType.PRECIP);
        DataStationManager m = new DataStationManager();
        for (String n : names) {
            m.addStation(stationFile(n, ROWS), sd, dd);
        }
        return m;
    }

    @Test
    void stationFileReadsIntoStationAndSeries() throws Exception {
        DataStationManager m = load("Kar", "Hoch");
        assertEquals(2, m.getNoOfStations());
        DataStation s = m.getStation(0);
        assertEquals("Kar Alm", s.getName());
        assertEquals("Kar", s.getShortName());
        assertEquals(100.5, s.getCoordinates3D().x);
        assertEquals(1500, s.getCoordinates3D().z);
        TimeSeries t = s.getData(DataType.TEMP_AVE);
        assertEquals(3, t.getSize());
        assertEquals(day("02.01.2020"), t.getStartDate());
        assertEquals(1.5, s.getDataValue(DataType.TEMP_AVE, day("02.01.2020")));
        assertTrue(Double.isNaN(t.getValue(day("03.01.2020"))));
        assertTrue(Double.isNaN(s.getDataValue(DataType.PRECIP, day("04.01.2020"))));
        assertEquals(-2, t.getValue(day("04.01.2020")));
        assertEquals(2, m.getStationIndexList(DataType.PRECIP).length);
        // getValues has one entry per station index, so [1] is Hoch, whose precip on 03.01 is 2.
        assertEquals(2, m.getValues(DataType.PRECIP, day("03.01.2020"))[1]);

        FileStationDefinition sd = new FileStationDefinition("name", "short", "x", "y", "z");
        FileDataDefinition dd = new FileDataDefinition("data", "date", day("02.01.2020"), day("04.01.2020"));
        assertThrows(DataException.class, () -> m.addStation(stationFile("Kar", "01.01.2020 1 1\n"), sd, dd));
        // rows must follow day by day
        dd.addData("temp", DataType.TEMP_AVE);
        assertThrows(Exception.class, () -> m.addStation(stationFile("Gap", "01.01.2020 1 1\n03.01.2020 1 1\n"), sd, dd));

        // a file that starts after the from-date keeps its values on their dates
        FileDataDefinition march = new FileDataDefinition("data", "date", day("01.03.2020"), day("31.03.2020"));
        march.addData("temp", DataType.TEMP_AVE);
        // Kar and Hoch hold indexes 0 and 1 and the refused adds left no station, so Late is 2.
        // Its series starts at its first row, 03.03, not at the window start 01.03, so 01.03
        // yields the default.
        m.addStation(stationFile("Late", "03.03.2020 30 0\n04.03.2020 40 0\n"), sd, march);
        TimeSeries late = m.getStation(2).getData(DataType.TEMP_AVE);
        assertEquals(day("03.03.2020"), late.getStartDate());
        assertEquals(30, late.getValue(day("03.03.2020")));
        assertEquals(40, late.getValue(day("04.03.2020")));
        assertEquals(-1, late.getValue(day("01.03.2020"), -1));
        // null dates set no limit: every row is read
        FileDataDefinition open = new FileDataDefinition("data", "date", null, null);
        open.addData("temp", DataType.TEMP_AVE);
        // Open becomes index 3 and keeps all five rows, 01.01 to 05.01.
        m.addStation(stationFile("Open", ROWS), sd, open);
        TimeSeries all = m.getStation(3).getData(DataType.TEMP_AVE);
        assertEquals(day("01.01.2020"), all.getStartDate());
        assertEquals(5, all.getSize());
        assertEquals(7, all.getValue(day("05.01.2020")));
    }

    @Test
    void stationAndContainerWriteTabSeparatedTables() throws Exception {
        DataStation s = load("Kar").getStation(0);
        // Snow starts on 01.01, a day before temp, and runs to 03.01.
        TimeSeries earlier = new TimeSeries("snow", day("01.01.2020"), 1, TimeSeries.DAY, 0, DataType.SNOWDEPTH, 5, 5);
        earlier.addValue(10);
        earlier.addValue(12.345);
        earlier.addValue(14);
        s.addData(earlier);
        TimeSeries temp = s.getDataAt(0);
        // Min and max span all series: 01.01 from snow, 04.01 from temp.
        assertEquals(day("01.01.2020"), s.getMinDate());
        assertEquals(day("04.01.2020"), s.getMaxDate());
        // asking for the earliest date leaves every series where it was
        assertEquals(day("02.01.2020"), temp.getStartDate());

        File out = dir.resolve("out.txt").toFile();
        s.writeFile(out, new FileStationDefinition("name", "short", "x", "y", "z"), new FileDataDefinition("data", "date", null, null));
        String text = Files.readString(out.toPath());
        assertTrue(text.contains("name: \"Kar Alm\"\nshort: Kar\nx: 100.5\n"), text);
        // One row per day from min to max date; a missing date or NaN prints "-", whole numbers
        // print as 10.0 and 12.345 rounds to 12.35. The first header is the date column name given
        // to the data definition, then the column names and the series title snow.
        assertTrue(text.contains("date\ttemp\tprecip\tsnow\n01.01.2020\t-\t-\t10.0\n02.01.2020\t1.5\t0.0\t12.35\n"
                + "03.01.2020\t-\t2.0\t14.0\n04.01.2020\t-2.0\t-\t-\nTable.End: data\n"), text);
        new DataStation().writeFile(out, new FileStationDefinition("name", "short", "x", "y", "z"), new FileDataDefinition("data", "date", null, null));
        // A station without series writes just the date header between the table markers.
        assertTrue(Files.readString(out.toPath()).contains("Table.Start: data\ndate\nTable.End: data\n"));

        DataContainer c = new DataContainer();
        c.addTimeSeries(temp);
        c.addTimeSeries(earlier);
        File saved = dir.resolve("c.txt").toFile();
        try (FileWriter fw = new FileWriter(saved)) {
            c.saveAll(fw);
        }
        // Container dates use the default locale's date format, so the expected text is built with
        // the same one.
        DateFormat df = DateFormat.getDateInstance();
        assertEquals("Date\ttemp\tsnow\n" + df.format(day("01.01.2020")) + "\t-\t10.0\n" + df.format(day("02.01.2020"))
                + "\t1.5\t12.35\n" + df.format(day("03.01.2020")) + "\t-\t14.0\n" + df.format(day("04.01.2020")) + "\t-2.0\t-\n",
                Files.readString(saved.toPath()));
        // Saving leaves the series' start date unchanged.
        assertEquals(day("02.01.2020"), temp.getStartDate());
        // nothing selected: the header alone
        try (FileWriter fw = new FileWriter(saved)) {
            c.saveSelected(fw);
        }
        assertEquals("Date\n", Files.readString(saved.toPath()));
    }

    @Test
    void timeSeriesByDate() throws Exception {
        // 2020 is a leap year, so the days before 01.03 are 29.02 and 28.02.
        TimeSeries t = new TimeSeries("p", day("01.03.2020"), 1, TimeSeries.DAY, 0, DataType.PRECIP, 5, 5);
        for (double v : new double[] { 1, 2, Double.NaN, 4 }) {
            t.addValue(v);
        }
        assertEquals(day("04.03.2020"), t.getEndDate());
        assertEquals(2, t.getValue(day("02.03.2020")));
        assertEquals(-1, t.getValue(day("05.03.2020"), -1));
        assertThrows(IndexOutOfBoundsException.class, () -> t.getValue(day("05.03.2020")));

        // From 28.02 to 02.03 is four days; days before the series are NaN, so index 2 is 01.03
        // with 1 and index 3 is 02.03 with 2.
        TimeSeries sel = t.getSelection(day("28.02.2020"), day("02.03.2020"));
        assertEquals(4, sel.getSize());
        assertTrue(Double.isNaN(sel.getValue(0)));
        assertEquals(1, sel.getValue(2));
        assertEquals(day("28.02.2020"), sel.getStartDate());

        // A running sum that skips NaN: 1, 3, 3, 7.
        TimeSeries acc = t.getAccumulation();
        assertEquals("Acc. p", acc.getTitle());
        assertEquals(3, acc.getValue(2));
        assertEquals(7, acc.getValue(3));

        TimeSeries other = new TimeSeries("o", day("29.02.2020"), 1, TimeSeries.DAY, 0, DataType.PRECIP, 5, 5);
        other.addValue(100);
        other.addValue(0.5);
        other.addValue(1.5);
        // Values pair by date, not index: 01.03 gives 1 − 0.5, 02.03 gives 2 − 1.5, and 04.03,
        // where other has no value, gives NaN. The result is indexed from t's start.
        TimeSeries d = t.minus(other);
        assertEquals(0.5, d.getValue(0));
        assertEquals(0.5, d.getValue(1));
        assertTrue(Double.isNaN(d.getValue(3)));
        TimeSeries hourly = new TimeSeries("h", day("01.03.2020"), 1, TimeSeries.HOUR, 0, 0, 5, 5);
        assertThrows(IncompatibleDataException.class, () -> t.minus(hourly));
        // a selection counts in the series' own steps
        for (double v : new double[] { 0, 1, 2, 3 }) {
            hourly.addValue(v);
        }
        // Hourly dates 1 and 2 give two values, the original 1 and 2.
        TimeSeries hours = hourly.getSelection(hourly.getDate(1), hourly.getDate(2));
        assertEquals(2, hours.getSize());
        assertEquals(2, hours.getValue(1));
        // accumulation needs no start date
        TimeSeries undated = new TimeSeries("u", null, 1, TimeSeries.DAY, 5, 5);
        undated.addValue(1);
        undated.addValue(2);
        assertEquals(3, undated.getAccumulation().getValue(1));
    }

    @Test
    void unitsTypesAndDatasets() throws Exception {
        // Arguments are source unit, target unit and value: 1000 mm is 1 m, 0.0025 km is 2.5 m.
        assertEquals(1, Unit.translate(Unit.MM, Unit.M, 1000), 1e-12);
        assertEquals(2.5, Unit.translate(Unit.KM, Unit.M, 0.0025), 1e-12);
        assertEquals(25.4, Unit.translate(Unit.INCH, Unit.MM, 1), 1e-9);
        assertEquals(1.0936133, Unit.translate(Unit.M, Unit.YARD, 1), 1e-9);
        assertEquals(0.9144, Unit.translate(Unit.YARD, Unit.M, 1), 1e-6);
        assertThrows(IllegalArgumentException.class, () -> Unit.translate(Unit.M, 150, 1));

        DataType types = new DataType();
        // Full names and short codes both map to types; an unknown name gives UNKNOWN instead of
        // an exception.
        assertEquals(DataType.TEMP_AVE, types.parse("Temperature"));
        assertEquals(DataType.STREAMFLOW, types.parse("q"));
        assertEquals(DataType.UNKNOWN, types.parse("nonsense"));

        // A one-column dataset indexed by position: 0.5 lies halfway between 10 and 20, giving 15,
        // and 1.5 between 20 and 40, giving 30; positions past the end give NODATA.
        Dataset one = new Dataset(4);
        one.set(0, 10);
        one.set(1, 20);
        one.set(2, 40);
        assertEquals(15, one.interpol(0.5));
        assertEquals(30, one.interpol(1.5));
        assertEquals(Dataset.NODATA, one.interpol(5));
        assertEquals(Dataset.NODATA, one.get(4));
        Dataset sparse = new Dataset(6);
        sparse.set(4, 8);
        sparse.set(5, 10);
        // Positions 4 and 5 give (8 + 10) / 2 = 9.
        assertEquals(9, sparse.interpol(4.5));
        // a full one built from a vector
        Dataset full = new Dataset(new java.util.Vector<>(java.util.List.of(1.0, 2.0, 4.0)));
        assertEquals(3, full.interpol(1.5));
        assertEquals(4, full.interpol(2));
        // Position 2 holds the last value, 4, so anything past it is NODATA.
        assertEquals(Dataset.NODATA, full.interpol(2.5));
        assertEquals(4, full.maxY);
        full.incPtr();
        full.incPtr();
        full.incPtr();
        assertEquals(4, full.getYatPtr());

        // a full dataset of three pairs
        Dataset two = new Dataset("curve", 3, 2);
        // Pairs are set out of x order and interpolation goes by x: 5 lies between (0,0) and
        // (10,1), giving 0.5, and 20 between (10,1) and (30,5), giving 3; x outside 0..30 gives
        // NODATA, and aveY is (0 + 1 + 5) / 3 = 2.
        two.set(10, 1);
        two.set(0, 0);
        two.set(30, 5);
        assertEquals(0.5, two.interpol(5));
        assertEquals(3, two.interpol(20));
        assertEquals(5, two.interpol(30));
        assertEquals(Dataset.NODATA, two.interpol(31));
        assertEquals(5, two.get(30));
        assertEquals(Dataset.NODATA, two.interpol(-1));
        assertEquals(2, two.aveY);
        // The copy keeps the pairs and the derived maxY.
        Dataset copy = new Dataset(two);
        assertEquals(3, copy.interpol(20));
        assertEquals(5, copy.maxY);
        // A y of NODATA removes the point, so maxY drops to 1 and x 30 no longer interpolates;
        // lowering 1 to 0.5 then shows maxY is recomputed, not only raised.
        two.set(30, Dataset.NODATA);
        assertEquals(1, two.maxY);
        assertEquals(1, two.interpol(10));
        assertEquals(Dataset.NODATA, two.interpol(30));
        two.set(10, 0.5);
        assertEquals(0.5, two.maxY);
    }
}
