/*
 * Tests hex neighbours and distance on a 44 by 48 map where odd columns sit half a row lower.
 * adjacent() leaves out off-map tiles, so the map size is set on the GameMap singleton first.
 * Distance is checked against adjacency and for symmetry, and against ring sizes that a hex grid
 * must have.
 */
package com.evranex.map;

import static org.junit.Assert.assertEquals;

import com.evranex.engine.core.geom.Coordinate;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/** Hex geometry: odd columns sit half a row lower than even ones. */
public class MapUtilTest {

    /**
     * Reads the arguments as column,row pairs.
     */
    private static Collection<Coordinate> tiles(int... cr) {
        HashSet<Coordinate> set = new HashSet<Coordinate>();
        for (int i = 0; i < cr.length; i += 2) {
            set.add(new Coordinate(cr[i], cr[i + 1]));
        }
        return set;
    }

    @Test
    public void neighboursAndDistance() {
        // The size matters because the corner (0, 0) must come out with only two neighbours.
        GameMap.getInstance().setSize(44, 48);
        // N, NE, SE, S, SW, NW: the diagonals are a row up in even columns, level in odd ones
        assertEquals(tiles(4, 4, 5, 4, 5, 5, 4, 6, 3, 5, 3, 4),
                new HashSet<Coordinate>(MapUtil.adjacent(new Coordinate(4, 5))));
        assertEquals(tiles(5, 4, 6, 5, 6, 6, 5, 6, 4, 6, 4, 5),
                new HashSet<Coordinate>(MapUtil.adjacent(new Coordinate(5, 5))));
        assertEquals(tiles(1, 0, 0, 1), new HashSet<Coordinate>(MapUtil.adjacent(new Coordinate(0, 0))));
        // Row of the north-east and north-west neighbours: one row up in even column 4, the same
        // row in odd column 5.
        assertEquals(4, MapUtil.getNeighborRow(4, 5));
        assertEquals(5, MapUtil.getNeighborRow(5, 5));

        // For an even and an odd column, scans a 7 by 7 box that holds every tile within 2, and
        // counts 6 tiles at distance 1 and 12 at distance 2.
        for (int c = 4; c <= 5; c++) {
            int ring1 = 0, ring2 = 0;
            for (int x = c - 3; x <= c + 3; x++) {
                for (int y = 2; y <= 8; y++) {
                    int d = MapUtil.distance(c, 5, x, y);
                    assertEquals(d, MapUtil.distance(x, y, c, 5));
                    ring1 += d == 1 ? 1 : 0;
                    ring2 += d == 2 ? 1 : 0;
                    assertEquals(MapUtil.adjacent(new Coordinate(c, 5)).contains(new Coordinate(x, y)), d == 1);
                }
            }
            assertEquals(Arrays.asList(6, 12), Arrays.asList(ring1, ring2));
        }
        // From even column 4 the south-east neighbour is (5, 5), so (5, 6) is two steps away; from
        // odd column 5 it is (6, 6), one step.
        assertEquals(2, MapUtil.distance(4, 5, 5, 6));
        assertEquals(1, MapUtil.distance(5, 5, 6, 6));
        assertEquals(5, MapUtil.distance(0, 0, 5, 0));
        // Distance also works off the map: from column -1 to column 2 along row 0 is 3.
        assertEquals(3, MapUtil.distance(-1, 0, 2, 0));
    }
}
