/*
 * Reads every row of a JDBC ResultSet when it is constructed and turns each into a DataRecord that
 * links back here for column types. Column labels, lowercased, and their SQL types are kept in two
 * parallel lists that share indices. A rowPointer that counts from 1 gives a simple cursor over
 * the stored rows, and 0 means no row has been read yet.
 */
package at.grid.util.db;

import at.grid.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Search results (collection of DataRecords for a single SQL SELECT query) Data
 * is fetched on construction, no live cursor
 * 
 * provides iterator wrapper
 * 
 */
public class SearchResult {

    List<DataRecord> result = new ArrayList<DataRecord>();
    /**
     * Holds the 1-based position of the last row returned, so result.get(rowPointer - 1) is the
     * current row.
     */
    int rowPointer = 0;

    List<String> columns = null;
    List<Integer> columntypes = null;

    String sql;

    boolean error = false;

    /**
     * An error result leaves columns null, so check hasError before calling the column methods.
     */
    public SearchResult() {
        error = true;
    }

    /**
     * create a search result based on a ResultSet
     * 
     * @param rs
     * @throws java.sql.SQLException
     */
    public SearchResult(ResultSet rs) throws SQLException {
        if (rs == null) {
            error = true;
            return;
        }

        // JDBC metadata counts columns from 1, which is why the loop reads ii + 1. Labels are
        // lowercased with Locale.ENGLISH so that locale rules, such as Turkish dotless i, cannot
        // change them.
        int count = rs.getMetaData().getColumnCount();
        columns = new ArrayList<String>();
        columntypes = new ArrayList<Integer>();

        for (int ii = 0; ii < count; ii++) {
            columns
                    .add(rs.getMetaData().getColumnLabel(ii + 1).toLowerCase(Locale.ENGLISH));
            columntypes.add(rs.getMetaData().getColumnType(ii + 1));
        }

        while (rs.next()) {
            DataRecord rec = new DataRecord(this, rs);
            result.add(rec);
        }
    }

    /**
     * Copies only the column names and types; the new result has no rows, so use addRecord to fill
     * it.
     */
    public SearchResult(SearchResult res) {
        columns = new ArrayList<String>();
        columntypes = new ArrayList<Integer>();

        int count = res.getColumnCount();

        for (int ii = 0; ii < count; ii++) {
            columns.add(res.getColumn(ii));
            columntypes.add(res.getColumnType(ii));
        }
    }

    public void addColumn(String col) {
        columns.add(col);
        // the rows hold text for it
        columntypes.add(Types.VARCHAR);
        for (DataRecord rec : result) {
            rec.add(col, "");
        }
    }

    public void addRecord(DataRecord rec) {
        result.add(rec);
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }

    public List<String> getColumns() {
        return columns;
    }

    public boolean hasColumn(String col) {
        return columns.contains(col);
    }

    public int getColumnCount() {
        return columns.size();
    }

    public String getColumn(int index) {
        return columns.get(index);
    }

    /**
     * Unlike addColumn(String), this adds only metadata and leaves existing rows without the key.
     */
    public void addColumn(String label, int type) {
        columns.add(label);
        columntypes.add(type);
    }

    public int getColumnType(int index) {
        return columntypes.get(index);
    }

    /**
     * Labels are stored lowercased, so a mixed-case label is not found and gives Types.OTHER.
     */
    public int getColumnType(String label) {
        int idx = columns.indexOf(label);
        if (idx < 0) {
            return java.sql.Types.OTHER;
        } else {
            return columntypes.get(idx);
        }
    }

    public int size() {
        return result.size();
    }

    public boolean isEmpty() {
        return result.isEmpty();
    }

    public boolean hasError() {
        return error;
    }

    // cursor (rows provided by getResult() are in correct order)
    public DataRecord firstRow() {
        if (!isEmpty()) {
            rowPointer = 1;
            return result.get(rowPointer - 1);
        } else {
            return null;
        }
    }

    /**
     * From the starting pointer of 0, this also returns the first row, so a loop can use it
     * without calling firstRow. With 3 rows the pointer moves 1, 2, 3, and then hasNextRow (3 < 3)
     * is false.
     */
    public DataRecord nextRow() {
        if (hasNextRow()) {
            rowPointer++;
            return result.get(rowPointer - 1);
        } else {
            return null;
        }
    }

    /**
     * From pointer 2 it returns index 0; at pointer 1 there is no earlier row, so it returns null.
     */
    public DataRecord previousRow() {
        if (hasPreviousRow()) {
            rowPointer--;
            return result.get(rowPointer - 1);
        } else {
            return null;
        }
    }

    public boolean hasNextRow() {
        return (rowPointer < size());
    }

    public boolean hasPreviousRow() {
        return (rowPointer > 1);
    }

    public List<DataRecord> getResult() {
        if (result == null) {
            Util
                    .getLogger(getClass().getName())
                    .log(Level.WARNING, "No result");

            return null;

        } else {
            return result;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("Number of records : ").append(size()).append("\n");

        for (DataRecord rec : getResult()) {
            sb.append(rec.toString()).append("\n");
        }

        return sb.toString();
    }
}
