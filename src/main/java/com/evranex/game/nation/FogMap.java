/*
 * Holds one nation's fog levels. clear must run once the map has its size, and again after a
 * resize, because reads cover only the grid that clear built.
 */
package com.evranex.game.nation;

import com.evranex.map.GameMap;

/**
 * What one nation knows of each tile: 0 undiscovered, 1 seen before but fogged, 2 visible now.
 */
public final class FogMap {
    // indexed [row][column]; empty until clear sizes it to the map
    private int[][] levels = new int[0][0];

    /**
     * Sizes the fog to the current map, with every tile undiscovered.
     */
    public void clear() {
        GameMap map = GameMap.getInstance();
        levels = new int[map.getRows()][map.getColumns()];
    }

    /**
     * Tiles outside the map are undiscovered.
     */
    public int getFogLevel(int col, int row) {
        // The row is checked first, so levels[row] is never read out of range; before clear, every
        // tile reads 0.
        if (row < 0 || row >= levels.length || col < 0 || col >= levels[row].length)
            return 0;
        return levels[row][col];
    }

    public void setFogLevel(int x, int y, int level) {
        // Unlike the reads, there is no bounds check here: a tile off the grid throws
        // ArrayIndexOutOfBoundsException.
        levels[y][x] = level;
    }

    public boolean isVisible(int col, int row) {
        return getFogLevel(col, row) == 2;
    }

    public boolean isFogged(int col, int row) {
        return getFogLevel(col, row) == 1;
    }
}
