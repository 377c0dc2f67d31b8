/*
 * Holds one row as a map from column name to text, with typed getters that parse that text on each
 * call and fall back to a default when the value is absent or empty. A row built from a
 * SearchResult keeps a link to it, so getDataType can ask for the column's SQL type. SQL NULLs are
 * stored as empty strings, so isEmpty treats them the same as a missing key.
 */
package at.grid.util.db;

import at.grid.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * a record (row)
 * 
 */
public class DataRecord {

    /**
     * Values are kept as text; the numeric, boolean and date getters convert them on every read.
     */
    HashMap<String, String> rec;
    /**
     * Stays null unless the row comes from a SearchResult; getDataType depends on it.
     */
    SearchResult result = null;

    public DataRecord(HashMap<String, String> rec) {
        this.rec = new HashMap<String, String>(rec);
    }

    public DataRecord() {
        rec = new HashMap<String, String>();
    }

    /**
     * Reads the ResultSet's current row, so the caller must already have moved the cursor with
     * next(); it takes one value per column name the result lists.
     */
    public DataRecord(SearchResult res, ResultSet rs) throws SQLException {
        this.result = res;

        rec = new HashMap<String, String>();
        for (String col : res.getColumns()) {
            String val = rs.getString(col);
            if (val == null) {
                val = "";
            }
            add(col, val);
        }
    }

    /**
     * Returns one entry per requested column, in the requested order; a key that isn't present
     * gives null.
     */
    public Object[] getValues(List<String> cols) {
        Object[] result = new Object[cols.size()];
        int counter = 0;
        for (String c : cols) {
            result[counter] = get(c);
            counter++;
        }
        return result;
    }

    public void add(String key, String val) {
        rec.put(key, val);
    }

    public String get(String key) {
        return rec.get(key);
    }

    public boolean isEmpty(String key) {
        String v = get(key);
        return (v == null || "".equals(v));
    }

    /**
     * Renames meta keys with the element type as a prefix; for example, with et "foo", "meta_x"
     * becomes "foometa_x" and "idmeta_x" becomes "id" + "foo" + "meta_x" = "idfoometa_x". The keys
     * are copied first because the map is changed during the loop.
     */
    public void setMetaElementtype(String et) {
        ArrayList<String> oldkeys = new ArrayList<String>();

        for (String k : rec.keySet()) {
            oldkeys.add(k);
        }
        for (String k : oldkeys) {
            if (k.startsWith("meta_")) {
                add(et + k, rec.get(k));
                rec.remove(k);
            } else if (k.startsWith("idmeta")) {
                add("id" + et + k.substring(2), rec.get(k));
                rec.remove(k);
            }
        }
    }

    /**
     * Without a source result it reports Types.OTHER, the same value the result gives for an
     * unknown column.
     */
    public int getDataType(String key) {
        if (result == null) {
            return java.sql.Types.OTHER;
        } else {
            return result.getColumnType(key);
        }
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        if (get(key) != null) {
            return get(key);
        } else {
            return def;
        }
    }

    /**
     * Unlike the other typed getters, this one defaults to 0 rather than null.
     */
    public Long getLong(String key) {
        return getLong(key, 0L);
    }

    /**
     * Text that is not empty but is not a number makes Long.parseLong throw NumberFormatException.
     * The int, float and double getters behave the same way.
     */
    public Long getLong(String key, Long def) {
        if (isEmpty(key)) {
            return def;
        } else {
            return Long.parseLong(get(key));
        }
    }

    public Integer getInt(String key) {
        return getInt(key, null);
    }

    public Integer getInt(String key, Integer def) {
        if (isEmpty(key)) {
            return def;
        } else {
            return Integer.parseInt(get(key));
        }
    }

    public Float getFloat(String key) {
        return getFloat(key, null);
    }

    public Float getFloat(String key, Float def) {
        if (isEmpty(key)) {
            return def;
        } else {
            return Float.parseFloat(get(key));
        }
    }

    public Double getDouble(String key) {
        return getDouble(key, null);
    }

    public Double getDouble(String key, Double def) {
        if (isEmpty(key)) {
            return def;
        } else {
            return Double.parseDouble(get(key));
        }
    }

    public Boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Only "t" or "true", in any case, give true; other non-empty text such as "yes" gives false.
     */
    public Boolean getBoolean(String key, Boolean def) {
        if (isEmpty(key)) {
            return def;
        } else {
            return "t".equalsIgnoreCase(get(key))
                    || "true".equalsIgnoreCase(get(key));
        }
    }

    public Date getDate(String key, TimeZone tz) {
        return getDate(key, null, tz);
    }

    /**
     * Tries the full SQL datetime format first and then the date-only format. If neither matches,
     * it logs the text and returns def instead of throwing.
     */
    public Date getDate(String key, Date def, TimeZone tz) {
        if (isEmpty(key)) {
            return def;
        } else {
            try {
                return Util.parseDate(get(key), Util.DATETIME_SQL, tz);
            } catch (ParseException ex) {
            }
            try {
                return Util.parseDate(get(key), Util.DATE_SQL, tz);
            } catch (ParseException ex) {
            }

            Util.getLogger(getClass().getName()).log(Level.SEVERE,
                    "Cannot parse date '" + get(key) + "'");
            return def;
        }
    }

    /**
     * Gives "" when the value is empty or cannot be parsed, because getDate then returns null.
     */
    public String getDateAsString(String key, TimeZone tz, String format) {
        Date dt = getDate(key, tz);
        if (dt == null) {
            return "";
        }
        return Util.formatDate(dt, format, tz);
    }

    /**
     * Entries come in HashMap order, not column order, and each is followed by ", ".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        for (String k : rec.keySet()) {
            sb.append(k).append(" = ").append(get(k)).append(", ");
        }

        return sb.toString();
    }
}
