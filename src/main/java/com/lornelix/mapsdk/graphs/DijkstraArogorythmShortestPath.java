package com.lornelix.mapsdk.graphs;

import org.jgrapht.Graph;
import org.jgrapht.alg.DijkstraShortestPath;

import java.util.List;

/**
 * Weighted shortest path between two vertices, computed on construction by jgrapht's
 * DijkstraShortestPath (a final class, so it is wrapped). The edge list is null when the end
 * cannot be reached and empty when start and end are the same vertex.
 */
public class DijkstraArogorythmShortestPath<V, E> {

    private final DijkstraShortestPath<V, E> path;

    public DijkstraArogorythmShortestPath(Graph<V, E> graph, V startVertex, V endVertex) {
        path = new DijkstraShortestPath<V, E>(graph, startVertex, endVertex);
    }

    public List<E> getPathEdgeList() {
        return path.getPathEdgeList();
    }

    public static <V, E> List<E> findPathBetween(Graph<V, E> graph, V startVertex, V endVertex) {
        return DijkstraShortestPath.findPathBetween(graph, startVertex, endVertex);
    }
}
