package at.grid.routing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class RoutingTest {

    @Test
    void sampleMultigraphFindsTheWorkedExamplePath() {
        SampleDWMultigraph g = new SampleDWMultigraph();
        g.createGraph();
        // via 202 and 201: 20 + 5 + 10 = 35, cheaper than 40 and 45
        assertEquals(List.of(301L, 304L, 307L), g.calculatePath(200L, 205L));
        // edge 303 is one-way 204 -> 200, so the way back takes 306 and 302
        assertEquals(List.of(302L, 306L), g.calculatePath(200L, 204L));
        assertEquals(List.of(303L), g.calculatePath(204L, 200L));
    }
}
