/*
 * Keeps each per-tile layer as its own array. setSize sizes all layers together, and the map
 * builder fills them through the setters. updateTiles marks the map complete, and setSize marks it
 * incomplete again. The plain layer accessors take a column and row with no bounds check, while
 * getCellAt, getUnitAt and the side masks skip or return null for tiles off the map. Ownership and
 * the masks are worked out from the layers on each call.
 */
package com.evranex.map;

import com.evranex.engine.core.map.MapCell;
import com.evranex.game.nation.Nation;
import com.evranex.model.city.MovableUnit;

/**
 * The one map of the game: terrain, roads, rivers, towns, units and landmass labels, each indexed
 * [row][column]. Callers keep the instance, so setSize resets the layers in place. Terrain codes
 * are 0 ocean, 1 plains, 2 mountains, 3 shallow, 4 desert, 5 forest and 6 hills; 0 and 3 are water.
 */
public final class GameMap {
    private static GameMap instance;

    private int columns, rows;
    private int[][] terrain, landmass;
    private boolean[][] road, river;
    private MapCell[][] cells;
    private MovableUnit[][] units;
    private boolean loaded;

    public static GameMap getInstance() {
        if (instance == null)
            instance = new GameMap();
        return instance;
    }

    /**
     * Starts with 0 by 0 layers, so no array is null before the first setSize.
     */
    private GameMap() {
        setSize(0, 0);
    }

    /**
     * Empties every layer to w columns by h rows of ocean; landmass 0 means unlabelled.
     */
    public void setSize(int w, int h) {
        // Every layer is reallocated, so a resize drops all terrain, towns and units.
        columns = w;
        rows = h;
        terrain = new int[h][w];
        landmass = new int[h][w];
        road = new boolean[h][w];
        river = new boolean[h][w];
        cells = new MapCell[h][w];
        units = new MovableUnit[h][w];
        loaded = false;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public boolean isInBounds(int c, int r) {
        return c >= 0 && r >= 0 && c < columns && r < rows;
    }

    public int getTerrain(int c, int r) {
        // Neither this nor the other layer accessors check bounds; a tile off the map throws
        // ArrayIndexOutOfBoundsException.
        return terrain[r][c];
    }

    public void setTerrain(int x, int y, int t) {
        terrain[y][x] = t;
    }

    public boolean isLand(int x, int y) {
        return terrain[y][x] != 0 && terrain[y][x] != 3;
    }

    public int getLandmass(int x, int y) {
        return landmass[y][x];
    }

    public void setLandmass(int x, int y, int n) {
        landmass[y][x] = n;
    }

    public boolean hasRoad(int x, int y) {
        return road[y][x];
    }

    public void setRoad(int x, int y, boolean b) {
        road[y][x] = b;
    }

    /**
     * A river costs the units on it 30% of their attack and defence.
     */
    public boolean isRiver(int x, int y) {
        return river[y][x];
    }

    public void setRiver(int x, int y, boolean b) {
        river[y][x] = b;
    }

    public void setTown(int c, int r, Town t) {
        cells[r][c] = t;
    }

    /**
     * The town on the tile, or null; also null off the map.
     */
    public MapCell getCellAt(int c, int r) {
        return isInBounds(c, r) ? cells[r][c] : null;
    }

    /**
     * The unit on the tile, or null; also null off the map.
     */
    public MovableUnit getUnitAt(int c, int r) {
        return isInBounds(c, r) ? units[r][c] : null;
    }

    /**
     * Puts the unit on the tile its position names.
     */
    public void addUnit(MovableUnit u) {
        // Overwrites whatever unit is on the tile; the unit's position must already name the
        // target tile.
        units[u.getRow()][u.getColumn()] = u;
    }

    public void removeUnit(MovableUnit u) {
        // Clears the tile only if it still holds this unit, so removing a unit whose tile another
        // unit has taken leaves that other unit in place.
        if (units[u.getRow()][u.getColumn()] == u)
            units[u.getRow()][u.getColumn()] = null;
    }

    /**
     * Moves the unit to (c, r); the unit's position follows.
     */
    public void moveUnit(MovableUnit u, int c, int r) {
        // Order matters: removeUnit reads the old position, so it must come before setPosition,
        // and addUnit reads the new one.
        removeUnit(u);
        u.setPosition(c, r);
        addUnit(u);
    }

    /**
     * Territory: the owner of the nearest town within two steps on the same landmass, or null.
     * It is worked out from the towns each time, because towns change hands.
     */
    public Nation getOwnerAt(int c, int r) {
        Town nearest = null;
        // A best of 3 with a strict < admits distances 0 to 2. On a tie, the town found first
        // wins, the one with the smaller x and then the smaller y.
        int best = 3;
        for (int x = c - 2; x <= c + 2; x++) {
            for (int y = r - 2; y <= r + 2; y++) {
                int d = MapUtil.distance(c, r, x, y);
                // getCellAt returns null off the map, so the instanceof test fails before landmass
                // is indexed out of range. Two unlabelled tiles, both 0, count as one landmass.
                if (d < best && getCellAt(x, y) instanceof Town && landmass[y][x] == landmass[r][c]) {
                    nearest = (Town) cells[y][x];
                    best = d;
                }
            }
        }
        return nearest == null ? null : nearest.getOwner();
    }

    /**
     * Road exits: for a road tile, the sides whose neighbour has a road.
     */
    public int getRoadMask(int c, int r) {
        // Example: a road tile with roads to its north and south gets 1 | 8 = 9.
        return road[r][c] ? sides(c, r, road) : 0;
    }

    /**
     * River course: for a river tile, the sides whose neighbour has a river.
     */
    public int getRiverMask(int c, int r) {
        return river[r][c] ? sides(c, r, river) : 0;
    }

    /**
     * Coast: for a land tile, the sides that face water on the map.
     */
    public int getEdgeMask(int c, int r) {
        return isLand(c, r) ? sides(c, r, null) : 0;
    }

    /**
     * Side bits 1 N, 2 NE, 4 SE, 8 S, 16 SW, 32 NW for the neighbours on the map that are set in
     * the layer, or that are water when the layer is null.
     */
    private int sides(int c, int r, boolean[][] layer) {
        // The six neighbours are found as MapUtil.adjacent finds them, in the same N to NW order,
        // so bit i is side i.
        int up = MapUtil.getNeighborRow(c, r);
        int[] cols = {c, c + 1, c + 1, c, c - 1, c - 1};
        int[] rws = {r - 1, up, up + 1, r + 1, up + 1, up};
        int mask = 0;
        for (int i = 0; i < 6; i++) {
            int x = cols[i], y = rws[i];
            // Neighbours off the map never set a bit, so a map edge is neither coast nor a road or
            // river exit.
            if (isInBounds(x, y) && (layer == null ? !isLand(x, y) : layer[y][x]))
                mask |= 1 << i;
        }
        return mask;
    }

    /**
     * The masks are worked out when drawn, since roads are still laid after these calls, so the
     * road, river and terrain updates have nothing to do.
     */
    public void updateRoads() {
    }

    public void updateRivers() {
    }

    public void updateTerrain() {
    }

    /**
     * Last step of building a map: it is now complete.
     */
    public void updateTiles() {
        loaded = true;
    }

    /**
     * True once a map is complete; the map is drawn and saved only then.
     */
    public boolean isLoaded() {
        return loaded;
    }
}
