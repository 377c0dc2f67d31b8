package at.grid.gps.routing;

import org.jgrapht.graph.DefaultWeightedEdge;

/**
 * Weighted edge of the sample routing graph, carrying the id of its street segment.
 */
public class SampleEdge extends DefaultWeightedEdge {

    private Long id;

    public SampleEdge() {
        super();
    }

    /**
     * @return this edge
     */
    public SampleEdge setId(Long id) {
        this.id = id;
        return this;
    }

    public Long getId() {
        return id;
    }
}
