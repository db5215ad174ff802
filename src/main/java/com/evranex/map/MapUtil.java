/*
 * getNeighborRow holds the column parity rule that adjacent, distance and GameMap's side masks all
 * build on.
 */
package com.evranex.map;

import com.evranex.engine.core.geom.Coordinate;

import java.util.Collection;
import java.util.Vector;

/**
 * Hex geometry. Columns are stacked flat-topped hexes and odd columns sit half a row lower, so a
 * tile's diagonal neighbours depend on the parity of its column.
 */
public final class MapUtil {

    /**
     * Row of the upper diagonal neighbours (NE and NW) of (col, row); the lower ones (SE and SW)
     * are one row further.
     */
    public static int getNeighborRow(int col, int row) {
        // Example: for (4, 5) it gives 4, so NE and NW are on row 4 and SE and SW on row 5; for
        // (3, 5) it gives 5, with SE and SW on row 6.
        return row - 1 + (col & 1);
    }

    /**
     * The neighbours in the order N, NE, SE, S, SW, NW, leaving out those off the map.
     */
    public static Collection<Coordinate> adjacent(Coordinate c) {
        int col = c.getColumn(), row = c.getRow(), up = getNeighborRow(col, row);
        int[] cols = {col, col + 1, col + 1, col, col - 1, col - 1};
        int[] rows = {row - 1, up, up + 1, row + 1, up + 1, up};
        GameMap map = GameMap.getInstance();
        Vector<Coordinate> tiles = new Vector<Coordinate>(6);
        for (int i = 0; i < 6; i++)
            if (map.isInBounds(cols[i], rows[i]))
                tiles.add(new Coordinate(cols[i], rows[i]));
        return tiles;
    }

    /**
     * Number of steps between two tiles, counted in cube coordinates.
     */
    public static int distance(int c1, int r1, int c2, int r2) {
        int dq = c2 - c1;
        // ds turns each row into a cube axis by removing the column's half-row offset. Example:
        // (0, 0) to (2, 0) gives dq 2 and ds -1, so the distance is max(2, 1, 1) = 2.
        int ds = (r2 - (c2 - (c2 & 1)) / 2) - (r1 - (c1 - (c1 & 1)) / 2);
        return Math.max(Math.abs(dq), Math.max(Math.abs(ds), Math.abs(dq + ds)));
    }
}
