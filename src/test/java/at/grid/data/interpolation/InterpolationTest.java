/*
 * Tests station interpolation: inverse distance, nearest neighbour and average at single points;
 * options that limit the number of stations, the distance and the value range; elevation
 * correction with a standard lapse rate; and whole-grid interpolation over an elevation model,
 * both directly and through precomputed weighting grids. Every test configures the object returned
 * by getMethod before calling interpolate, and values are passed in station order.
 */
package at.grid.data.interpolation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.grid.data.Coordinates2D;
import at.grid.data.Coordinates3D;
import at.grid.data.grid.DataGridFloat;
import at.grid.data.grid.GridGeometry;

import org.junit.jupiter.api.Test;

class InterpolationTest {

    // four stations on a square around (0, 0), at elevations 0 and 100
    static final Coordinates3D[] STATIONS = { new Coordinates3D(-10, 0, 0), new Coordinates3D(10, 0, 0),
            new Coordinates3D(0, -10, 100), new Coordinates3D(0, 30, 100) };
    static final float[] VALUES = { 10, 20, 30, 40 };

    @Test
    void pointsByInverseDistanceNearestNeighbourAndAverage() throws Exception {
        Interpolation in = new Interpolation(STATIONS);
        // A power of 2 gives weights of 1 / distance squared.
        in.getMethod().setMethodInverseDistance(2, 0);
        // distances 10, 10, 10, 30: weights 1/100 three times and 1/900
        assertEquals((10 + 20 + 30 + 40 / 9.0) / (3 + 1 / 9.0), in.interpolate(VALUES, new Coordinates3D(0, 0, 0)), 1e-9);
        // A target at zero distance from a station takes that station's value.
        assertEquals(20, in.interpolate(VALUES, new Coordinates3D(10, 0, 0)), 1e-9, "on a station");

        in.getMethod().setMethodNearestNeighbour(0);
        // From (1, 25) the station at (0, 30) is about 5.1 away and every other station is more
        // than 25 away. Allowing four stations does not change the result.
        assertEquals(40, in.interpolate(VALUES, new Coordinates3D(1, 25, 0)));
        in.getMethod().setMaxNoOfStations(4);
        assertEquals(40, in.interpolate(VALUES, new Coordinates3D(1, 25, 0)));

        in.getMethod().setMethodAverage();
        in.getMethod().setMaxNoOfStations(4);
        // With no distance limit, the plain mean of 10, 20, 30 and 40 is 25.
        assertEquals(25, in.interpolate(VALUES, new Coordinates3D(0, 0, 0)));
        // a missing value is left out
        assertEquals(20, in.interpolate(new float[] { 10, 20, 30, Float.NaN }, new Coordinates3D(0, 0, 0)));
        // A single value for four stations is rejected.
        assertThrows(InterpolationException.class, () -> in.interpolate(new float[] { 1 }, new Coordinates3D()));
    }

    @Test
    void optionsLimitTheStationsAndTheValue() throws Exception {
        Interpolation in = new Interpolation(STATIONS);
        in.getMethod().setMethodAverage();
        // three stations lie at the same distance: only two are taken, in station order
        in.getMethod().setMaxNoOfStations(2);
        // The three stations at distance 10 hold 10, 20 and 30, and the first two give 15.
        assertEquals(15, in.interpolate(VALUES, new Coordinates3D(0, 0, 0)));
        // a nearer station listed after a tie at the cut-off is still taken
        Interpolation tie = new Interpolation(new Coordinates3D[] { new Coordinates3D(0, 0, 0),
                new Coordinates3D(100, 0, 0), new Coordinates3D(50, 10, 0) });
        tie.getMethod().setMethodAverage();
        tie.getMethod().setMaxNoOfStations(2);
        // From (50, 0) the distances are 50, 50 and 10. The nearest station (90) comes first,
        // followed by the first station of the tie (10), and their average is 50.
        assertEquals(50, tie.interpolate(new float[] { 10, 20, 90 }, new Coordinates3D(50, 0, 0)), 1e-9);
        in.getMethod().setMaxNoOfStations(4);
        // The station at distance 30 is excluded, leaving the mean of 10, 20 and 30.
        in.getMethod().setMaxDistance(15);
        assertEquals(20, in.interpolate(VALUES, new Coordinates3D(0, 0, 0)));
        in.getMethod().setValueRange(0, 18);
        // The raw mean of 25 is clipped to the upper bound of 18.
        assertEquals(18, in.interpolate(VALUES, new Coordinates3D(0, 0, 0)));
        // NaN leaves the upper end open, so only the lower bound of 22 applies to the mean of 25.
        in.getMethod().setValueRange(22, Double.NaN);
        assertEquals(22, in.interpolate(VALUES, new Coordinates3D(0, 0, 0)));
    }

    @Test
    void elevationCorrectionWithAStandardLapseRate() throws Exception {
        Interpolation in = new Interpolation(STATIONS);
        in.getMethod().setMethodAverage();
        // -0.65 per 100 m, always the standard rate
        in.getMethod().setStandardLapse(-0.65, 100, true);
        in.getMethod().setLapseThreshold(2);
        // the two stations at 0 m count 0.65 less at 100 m
        assertEquals(25 - 0.65 / 2, in.interpolate(VALUES, new Coordinates3D(0, 0, 100)), 1e-9);
        // The rate is returned per unit of elevation: -0.65 / 100.
        assertEquals(-0.0065, in.getLapseRate(), 1e-9);
    }

    @Test
    void gridOfValuesOverAnElevationModel() throws Exception {
        Interpolation in = new Interpolation(STATIONS);
        in.getMethod().setMethodInverseDistance(1, 0);
        // A 3 x 3 model at elevation 0 whose centre cell lies at (0, 0), so cell (0, 1) lies at
        // (-10, 0).
        DataGridFloat dem = new DataGridFloat(new GridGeometry(3, 3, new Coordinates2D(-10, -10), 10), 0);
        DataGridFloat result = in.interpolateGrid(VALUES, dem);
        assertEquals(in.interpolate(VALUES, new Coordinates3D(0, 0, 0)), result.getValue(1, 1), 1e-5);
        assertEquals(10, result.getValue(0, 1), 1e-5, "on the station at (-10, 0)");
        DataGridFloat[] weights = in.getWeightingGrid(dem);
        // There is one weighting grid per station.
        assertEquals(4, weights.length);
        DataGridFloat viaWeights = in.interpolateGrid(VALUES, weights, dem);
        for (int ii = 0; ii < 9; ii++) {
            assertEquals(result.getValue(ii), viaWeights.getValue(ii), 1e-5);
        }
        // An inverse distance result is a weighted mean, so it never exceeds the largest station
        // value, 40.
        assertTrue(result.getMax() <= 40);
    }
}
