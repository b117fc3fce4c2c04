package com.lornelix.mapsdk.graphs;

import org.jgrapht.graph.DefaultWeightedEdge;

/**
 * Weighted edge of the aisle graph (jgrapht's DefaultWeightedEdge, with the weight readable).
 */
public class AisleDefaultWeightedEdge extends DefaultWeightedEdge {

    @Override
    public double getWeight() {
        return super.getWeight();
    }
}
