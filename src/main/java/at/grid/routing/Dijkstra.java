/*
 * Builds an undirected road graph from database rows and finds shortest paths on it, returning the
 * segment ids of the edges along the way. createGraph must run first. It turns each row into an
 * edge weighted by its time and stores the row's id under the edge's printed form. calcPath then
 * uses that form to turn each path edge back into an id.
 */
package at.grid.routing;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jgrapht.alg.DijkstraShortestPath;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleWeightedGraph;

public class Dijkstra  {

    /**
     * Shared by all callers. createGraph replaces both and calcPath reads them, each under the
     * class lock.
     */
    private static SimpleWeightedGraph<String, DefaultWeightedEdge> graph = null;
    private static HashMap<String, Long> edgeMap  = null;

    synchronized public static void createGraph (ResultSet rs) throws SQLException {
        graph = new SimpleWeightedGraph<>(DefaultWeightedEdge.class);
        edgeMap  = new HashMap<String, Long>();
        while (rs.next()) {
            Long idsegment = rs.getLong("idedge");
            String fromnode = rs.getString("fromnode");  //long
            String tonode = rs.getString("tonode");  //long
            double time = rs.getDouble("time");
            rs.getDouble("length");
            graph.addVertex(fromnode);
            graph.addVertex(tonode);
            graph.addEdge(fromnode, tonode);
            // When two nodes are already joined, addEdge adds nothing and getEdge returns the
            // existing edge, so the later row's time replaces the weight.
            DefaultWeightedEdge edge = graph.getEdge(fromnode, tonode);
            graph.setEdgeWeight(edge, time);

            // key matches the toString() of the edge
            String nodes = "("+fromnode + " : "+tonode+")";
            edgeMap.put(nodes, idsegment);
        }
    }


    synchronized public static ArrayList<Long> calcPath(long fromnode, long tonode) throws Exception{
        
        ArrayList<Long> edgeList = new ArrayList<Long>();

        // Vertices were added as the node strings read from the rows, so the ids are turned into
        // decimal strings to match them.
        String source = Long.valueOf(fromnode).toString();
        String target = Long.valueOf(tonode).toString();
        
        List resultList = DijkstraShortestPath.findPathBetween(graph, source, target);
        // null when no way joins the two nodes
        if (resultList == null)
            throw new Exception("No path from node " + source + " to node " + target);

        Iterator i = resultList.iterator();
        while(i.hasNext()) {
            // Edges come in order from source to target; each keeps the orientation of its row, so
            // its printed form matches the stored key even when walked backwards.
            String nodes = i.next().toString();
            Long idsegment = edgeMap.get(nodes);
            edgeList.add(idsegment);
        }
        
        return edgeList;
    }
}
