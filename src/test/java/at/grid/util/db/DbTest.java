package at.grid.util.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.grid.routing.Dijkstra;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class DbTest {

    static Connection db(String name, String... sql) throws Exception {
        Connection c = DriverManager.getConnection("jdbc:h2:mem:" + name);
        try (Statement st = c.createStatement()) {
            for (String s : sql) {
                st.execute(s);
            }
        }
        return c;
    }

    @Test
    void searchResultReadsEveryRowWithTypedValues() throws Exception {
        try (Connection c = db("search", "create table place(Id int, Name varchar(20), Height double, Open varchar(5), Since date, Seen timestamp)",
                "insert into place values (1, 'Alm', 1500.5, 't', '2020-03-01', '2020-03-02 10:20:30')",
                "insert into place values (2, 'Kar', null, 'f', null, null)",
                "insert into place values (3, 'Hoch', 2000, 'true', '2020-04-01', null)")) {
            SearchResult r = new SearchResult(c.createStatement().executeQuery("select * from place order by id"));
            assertEquals(List.of("id", "name", "height", "open", "since", "seen"), r.getColumns());
            assertEquals(Types.INTEGER, r.getColumnType("id"));
            assertEquals(Types.DOUBLE, r.getColumnType(2));
            assertEquals(3, r.size());
            assertFalse(r.hasError());

            DataRecord first = r.nextRow();
            assertEquals(1, first.getInt("id"));
            assertEquals(1500.5, first.getDouble("height"));
            assertEquals("Alm", first.getString("name"));
            assertTrue(first.getBoolean("open"));
            assertEquals(Types.VARCHAR, first.getDataType("name"));
            TimeZone utc = TimeZone.getTimeZone("UTC");
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(utc);
            // a timestamp is read with the full format, a date falls back to the date format
            assertEquals("2020-03-02 10:20:30", f.format(first.getDate("seen", utc)));
            assertEquals("2020-03-01 00:00:00", f.format(first.getDate("since", utc)));
            assertEquals("01.03.2020", first.getDateAsString("since", utc, "dd.MM.yyyy"));

            DataRecord second = r.nextRow();
            assertFalse(second.getBoolean("open"));
            assertNull(second.getDouble("height"));
            assertEquals(0L, second.getLong("height"));
            assertEquals(7.0, second.getDouble("height", 7.0));
            Date def = new Date(0);
            assertEquals(def, second.getDate("seen", def, utc));
            assertEquals("", second.getDateAsString("seen", utc, "dd.MM.yyyy"));

            assertTrue(r.nextRow().getBoolean("open"));
            assertFalse(r.hasNextRow());
            assertNull(r.nextRow());
            assertEquals("Kar", r.previousRow().get("name"));
            assertEquals("Alm", r.firstRow().get("name"));
            assertFalse(r.hasPreviousRow());
            r.addColumn("note");
            assertEquals(Types.VARCHAR, new SearchResult(r).getColumnType(6));
        }
    }

    @Test
    void unparsableDateGivesTheDefault() {
        DataRecord rec = new DataRecord();
        rec.add("d", "March 1st");
        Date def = new Date(5);
        assertEquals(def, rec.getDate("d", def, TimeZone.getDefault()));
    }

    @Test
    void dijkstraTakesTheQuickestWayByTime() throws Exception {
        // 1-2-4 is shorter but slower than 1-3-4
        try (Connection c = db("roads", "create table edges(idedge bigint, fromnode bigint, tonode bigint, length double, time double)",
                "insert into edges values (10, 1, 2, 100, 50)", "insert into edges values (11, 2, 4, 100, 50)",
                "insert into edges values (12, 1, 3, 300, 20)", "insert into edges values (13, 4, 3, 300, 20)",
                "insert into edges values (14, 4, 5, 10, 1)", "insert into edges values (15, 8, 9, 1, 1)")) {
            Dijkstra.createGraph(c.createStatement().executeQuery("select idedge, fromnode, tonode, length, time from edges"));
            assertEquals(List.of(12L, 13L), Dijkstra.calcPath(1, 4));
            // edges are undirected
            assertEquals(List.of(14L, 13L, 12L), Dijkstra.calcPath(5, 1));
            // no way leads from 1 to 8
            Exception none = assertThrows(Exception.class, () -> Dijkstra.calcPath(1, 8));
            assertEquals("No path from node 1 to node 8", none.getMessage());
        }
    }
}
