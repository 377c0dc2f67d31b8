/*
 * Holds one named GPS point as latitude and longitude in public fields.
 */
package at.grid.data.gps;

public class GPSWaypoint {

    public double lat, lon;
    public String name;

    public GPSWaypoint(double lat, double lon, String name) {
        this.lat = lat;
        this.lon = lon;
        this.name = name;
    }

}
