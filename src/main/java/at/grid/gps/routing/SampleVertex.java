package at.grid.gps.routing;

/**
 * Vertex of the sample routing graph, identified by its node id.
 */
public class SampleVertex {

    private Long id;

    public SampleVertex(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
