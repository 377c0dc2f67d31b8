/*
 * Holds one track point: latitude, longitude and elevation, plus planar x and y, which the
 * three-argument constructor leaves at zero.
 */
package at.grid.data.gps;

public class GPSPosition {

    public double x,y,lat, lon, ele;

    public GPSPosition(double lat, double lon, double ele) {
        this.lat = lat;
        this.lon = lon;
        this.ele = ele;
    }

    public GPSPosition(double x, double y, double lat, double lon, double ele) {
        this.x = x;
        this.y = y;
        this.lat = lat;
        this.lon = lon;
        this.ele = ele;
    }
    
}
