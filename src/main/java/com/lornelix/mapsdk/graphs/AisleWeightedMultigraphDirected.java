package com.lornelix.mapsdk.graphs;

import org.jgrapht.graph.DirectedWeightedMultigraph;

/**
 * Directed weighted graph of the aisles that allows parallel edges (jgrapht's
 * DirectedWeightedMultigraph).
 */
public class AisleWeightedMultigraphDirected<V, E> extends DirectedWeightedMultigraph<V, E> {

    public AisleWeightedMultigraphDirected(Class<? extends E> edgeClass) {
        super(edgeClass);
    }
}
