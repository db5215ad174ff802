/*
 * Pairs each step of a path with the cost of entering it. The two vectors are kept as passed,
 * index for index, and getCost sums the costs from a given step onward.
 */
package com.evranex.engine.core.grid;

import com.evranex.engine.core.geom.Coordinate;
import com.evranex.game.Game;

import java.util.Vector;

/**
 * A path from its start (step 0) to its destination, both included, with the cost of entering
 * each step. The start costs nothing.
 */
public final class PathResult {
    private final Vector<Coordinate> steps;
    private final Vector<Integer> costs;

    public PathResult(Vector<Coordinate> steps, Vector<Integer> costs) {
        this.steps = steps;
        this.costs = costs;
    }

    public Vector<Coordinate> getSteps() {
        return steps;
    }

    /**
     * Sum of the entry costs of the steps from fromStep on; getCost(game, 1) is the cost of the
     * whole move.
     */
    public int getCost(Game game, int fromStep) {
        int cost = 0;
        // A fromStep at or past the end sums nothing and returns 0. For example, costs [0, 2, 3]
        // give 5 from step 1.
        for (int i = fromStep; i < costs.size(); i++)
            cost += costs.get(i);
        return cost;
    }
}
