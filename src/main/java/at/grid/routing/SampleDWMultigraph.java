/*
 * Builds a fixed directed, weighted multigraph of six sample vertices and finds the cheapest route
 * between two of them, returning the ids of the edges taken. createGraph must run before
 * calculatePath or either lookup helper. It fills the graph and keeps the graph's vertex and edge
 * sets, which getSampleVertex and getSampleEdge scan. Segments that can be travelled both ways are
 * entered as two directed edges carrying one id, so a returned id names the segment, not the
 * direction. main times graph creation and one route query.
 */
package at.grid.routing;

import at.grid.gps.routing.SampleEdge;
import at.grid.gps.routing.SampleVertex;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jgrapht.alg.DijkstraShortestPath;
import org.jgrapht.graph.ClassBasedEdgeFactory;
import org.jgrapht.graph.DirectedWeightedMultigraph;

public class SampleDWMultigraph {

    DirectedWeightedMultigraph<SampleVertex, SampleEdge> graph;
     
     Set<SampleVertex> verticesSet;
     Set<SampleEdge> edgesSet;
        
    public void createGraph () {

        graph = new DirectedWeightedMultigraph<SampleVertex, SampleEdge>(new ClassBasedEdgeFactory(SampleEdge.class));
        
        ArrayList<Long> vertices = new ArrayList<Long>();
        vertices.add(Long.valueOf(200));
        vertices.add(Long.valueOf(201));
        vertices.add(Long.valueOf(202));
        vertices.add(Long.valueOf(203));
        vertices.add(Long.valueOf(204));
        vertices.add(Long.valueOf(205));
        
        for (Long v : vertices) {
            SampleVertex j = new SampleVertex(v);
            graph.addVertex(j);
        }
        
        // Taken before any edge is added, so getSampleVertex can resolve the ids used in the
        // addEdge calls below.
        this.verticesSet = graph.vertexSet();

        // edges in both directions share the same id
        graph.setEdgeWeight(graph.addEdge(getSampleVertex(vertices.get(0)), getSampleVertex(vertices.get(2))).setId(Long.valueOf(301)), 20.0);
        // Each addEdge result gets its id, and setId's return value is then used as the edge whose
        // weight is set.
        graph.setEdgeWeight(graph.addEdge(getSampleVertex(vertices.get(0)), getSampleVertex(vertices.get(3))).setId(Long.valueOf(302)), 10.0);

        graph.setEdgeWeight(graph.addEdge(getSampleVertex(vertices.get(2)), getSampleVertex(vertices.get(0))).setId(Long.valueOf(301)), 20.0);
        graph.setEdgeWeight(graph.addEdge(getSampleVertex(vertices.get(3)), getSampleVertex(vertices.get(0))).setId(Long.valueOf(302)), 10.0);

        graph.setEdgeWeight(graph.addEdge(getSampleVertex(vertices.get(4)), getSampleVertex(vertices.get(0))).setId(Long.valueOf(303)), 5.0);

        graph.setEdgeWeight(graph.addEdge(getSampleVertex(vertices.get(1)), getSampleVertex(vertices.get(2))).setId(Long.valueOf(304)), 5.0);
        graph.setEdgeWeight(graph.addEdge(getSampleVertex(vertices.get(2)), getSampleVertex(vertices.get(1))).setId(Long.valueOf(304)), 5.0);

        graph.setEdgeWeight(graph.addEdge(getSampleVertex(vertices.get(2)), getSampleVertex(vertices.get(3))).setId(Long.valueOf(305)), 15.0);
        graph.setEdgeWeight(graph.addEdge(getSampleVertex(vertices.get(3)), getSampleVertex(vertices.get(2))).setId(Long.valueOf(305)), 15.0);

        graph.setEdgeWeight(graph.addEdge(getSampleVertex(vertices.get(3)), getSampleVertex(vertices.get(4))).setId(Long.valueOf(306)), 10.0);
        graph.setEdgeWeight(graph.addEdge(getSampleVertex(vertices.get(4)), getSampleVertex(vertices.get(3))).setId(Long.valueOf(306)), 10.0);

        graph.setEdgeWeight(graph.addEdge(getSampleVertex(vertices.get(1)), getSampleVertex(vertices.get(5))).setId(Long.valueOf(307)), 10.0);
        graph.setEdgeWeight(graph.addEdge(getSampleVertex(vertices.get(3)), getSampleVertex(vertices.get(5))).setId(Long.valueOf(309)), 30.0);
        graph.setEdgeWeight(graph.addEdge(getSampleVertex(vertices.get(4)), getSampleVertex(vertices.get(5))).setId(Long.valueOf(310)), 25.0);

        graph.setEdgeWeight(graph.addEdge(getSampleVertex(vertices.get(5)), getSampleVertex(vertices.get(1))).setId(Long.valueOf(307)), 10.0);
        graph.setEdgeWeight(graph.addEdge(getSampleVertex(vertices.get(5)), getSampleVertex(vertices.get(2))).setId(Long.valueOf(308)), 5.0);
        graph.setEdgeWeight(graph.addEdge(getSampleVertex(vertices.get(5)), getSampleVertex(vertices.get(3))).setId(Long.valueOf(308)), 30.0);
        graph.setEdgeWeight(graph.addEdge(getSampleVertex(vertices.get(5)), getSampleVertex(vertices.get(4))).setId(Long.valueOf(310)), 25.0);

        this.edgesSet = graph.edgeSet();
        
    }

    /**
     * Runs Dijkstra from source to target and maps each path edge, in travel order, to its id. For
     * 200 to 205, 200→203 costs 10 and 200→202 costs 20. Through 203, the direct edge reaches 205
     * at 40, while 202→201→205 reaches it at 20+5+10 = 35. The result is therefore [301, 304,
     * 307].
     */
    public ArrayList<Long> calculatePath(Long source, Long target) {
        // Prints the direct edge between the two vertices, or null where there is none, as for 200
        // and 205.
        System.out.println("Edge :" + graph.getEdge(getSampleVertex(source), getSampleVertex(target)));
        
        DijkstraShortestPath path = new DijkstraShortestPath<SampleVertex, SampleEdge>(graph, getSampleVertex(source), getSampleVertex(target));
        List<SampleEdge> edges = path.getPathEdgeList();
        
        ArrayList<Long> ids = new ArrayList<Long>();
        
        for (SampleEdge e : edges) {
            ids.add(e.getId());
        }
        
        return ids;
        
    }
    
    /**
     * Linear scan of the vertex set; an id not in the graph gives null.
     */
    public SampleVertex getSampleVertex(Long id) {
       for (SampleVertex v : this.verticesSet) {
           if (id.equals(v.getId())) {
               return v;
           }
       }
       return null;
    }
    
    /**
     * Where two edges share an id, returns whichever one the edge set yields first.
     */
    public SampleEdge getSampleEdge(Long id) {
       for (SampleEdge e : this.edgesSet) {
           if (id.equals(e.getId())) {
               return e;
           }
       }
       return null;
    }
    
    
    public static void main(String args[]) {
        
        long idfrom = 200;
        long idto = 205;

        SampleDWMultigraph tg = new SampleDWMultigraph ();

        Date t1 = new Date();

        tg.createGraph();

        Date t2 = new Date();

        // Differences of Date.getTime values are in milliseconds; the second span also includes
        // printing the path.
        System.out.println("Time to create graph: " + (t2.getTime() - t1.getTime()) );
        
        System.out.println(tg.calculatePath(idfrom, idto).toString());
        
        Date t3 = new Date();
        System.out.println("Time to calculate path:  " + (t3.getTime() - t2.getTime()) );
    }     
    

}
