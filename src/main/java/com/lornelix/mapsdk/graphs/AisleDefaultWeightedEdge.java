package com.lornelix.mapsdk.graphs;

import org.jgrapht.graph.DefaultWeightedEdge;

/**
 * Weighted edge of the aisle graph (jgrapht's DefaultWeightedEdge).
 */
public class AisleDefaultWeightedEdge extends DefaultWeightedEdge {
}
