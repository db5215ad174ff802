/*
 * findPath and reachable both run search, a Dijkstra pass that fills a cost for each tile and, for
 * findPath, each tile's predecessor. findPath walks the predecessors back from the target, while
 * reachable lists every tile with a finite cost. entryCost prices each step, and stops marks where
 * a unit's move must end. The map size is read from GameMap on each call, so the arrays always
 * match the current map.
 */
package com.evranex.game.path;

import com.evranex.engine.core.geom.Coordinate;
import com.evranex.engine.core.grid.PathResult;
import com.evranex.engine.core.map.MapCell;
import com.evranex.game.Game;
import com.evranex.game.nation.Nation;
import com.evranex.map.GameMap;
import com.evranex.map.MapUtil;
import com.evranex.map.Town;
import com.evranex.model.city.MovableUnit;

import java.util.Arrays;
import java.util.Collection;
import java.util.PriorityQueue;
import java.util.Vector;

/**
 * Cheapest moves over the map (Dijkstra). Entering a town or road costs 1, a river 8, otherwise
 * the terrain's cost; water cannot be entered. For a unit, foreign units block, own and allied
 * units can be passed but not stood on, and a move stops on entering an enemy's zone of control
 * or a foreign town. Without a unit (road building) only the terrain counts.
 */
public final class Pathfinder {
    /**
     * Created on first use; it keeps no search state, because every call allocates its own arrays.
     */
    private static Pathfinder instance;

    // entry cost by terrain type: plains and desert 2, forest and hills 4, mountains 10 (water is
    // never entered)
    private static final int[] terrainCosts = {0, 2, 10, 0, 2, 4, 4};

    public static Pathfinder getInstance() {
        if (instance == null)
            instance = new Pathfinder();
        return instance;
    }

    /**
     * The cheapest path, whatever the unit's remaining moves, or null if the tile cannot be
     * reached or stood on.
     */
    public PathResult findPath(Game game, int sc, int sr, int dc, int dr, Nation nation, MovableUnit unit) {
        GameMap map = GameMap.getInstance();
        int w = map.getColumns();
        int[] from = new int[w * map.getRows()];
        int[] cost = search(game, sc, sr, Integer.MAX_VALUE, nation, unit, from);
        // Any unit on the target, own or allied included, makes the result null, since a unit may
        // pass through such a tile but not end there.
        if (cost[dr * w + dc] == Integer.MAX_VALUE || (unit != null && map.getUnitAt(dc, dr) != null))
            return null;
        Vector<Coordinate> steps = new Vector<Coordinate>();
        Vector<Integer> costs = new Vector<Integer>();
        // Walks back from the target, putting each tile first, until it reaches the start, which
        // is its own predecessor. Each step's cost is the difference of two totals, so the start
        // gets 0. Example: start, plains, forest give costs 0, 2, 4.
        for (int i = dr * w + dc; ; i = from[i]) {
            steps.add(0, new Coordinate(i % w, i / w));
            costs.add(0, cost[i] - cost[from[i]]);
            if (from[i] == i)
                return new PathResult(steps, costs);
        }
    }

    /**
     * Every tile the unit can reach from (c, r) with the given moves, the start and occupied
     * tiles included. With full moves it may always step to a neighbour it can enter.
     */
    public Collection<Coordinate> reachable(int c, int r, int moves, Nation owner, MovableUnit unit) {
        GameMap map = GameMap.getInstance();
        int w = map.getColumns();
        int[] cost = search(Game.getInstance(), c, r, moves, owner, unit, new int[w * map.getRows()]);
        // unit is read for its maximum moves, so it must not be null here. Each neighbour it can
        // enter is added with cost moves even if entry costs more, so a unit with full moves can
        // always step onto mountains.
        if (moves >= unit.getMaxMoves())
            for (Coordinate n : MapUtil.adjacent(new Coordinate(c, r)))
                if (entryCost(map, n.getColumn(), n.getRow(), owner, unit) > 0)
                    cost[n.getRow() * w + n.getColumn()] = moves;
        Vector<Coordinate> tiles = new Vector<Coordinate>();
        for (int i = 0; i < cost.length; i++)
            if (cost[i] != Integer.MAX_VALUE)
                tiles.add(new Coordinate(i % w, i / w));
        return tiles;
    }

    /**
     * Cost of reaching each tile (index row * columns + column) from (c, r) within the limit, or
     * MAX_VALUE; from gets each tile's previous tile, the start being its own.
     */
    private static int[] search(Game game, int c, int r, int limit, Nation nation, MovableUnit unit, int[] from) {
        GameMap map = GameMap.getInstance();
        int w = map.getColumns(), start = r * w + c;
        int[] cost = new int[from.length];
        Arrays.fill(cost, Integer.MAX_VALUE);
        cost[start] = 0;
        from[start] = start;
        // cost in the high half, tile in the low half
        PriorityQueue<Long> open = new PriorityQueue<Long>();
        open.add((long) start);
        while (!open.isEmpty()) {
            long head = open.poll();
            int i = (int) head, x = i % w, y = i / w;
            // An entry whose queued cost is above the tile's recorded cost is stale and is
            // dropped. A tile where stops is true, other than the start, keeps its cost but is not
            // expanded, so paths end there.
            if (head >>> 32 > cost[i] || i != start && unit != null && stops(game, map, x, y, nation))
                continue;
            for (Coordinate n : MapUtil.adjacent(new Coordinate(x, y))) {
                int k = n.getRow() * w + n.getColumn(), e = entryCost(map, n.getColumn(), n.getRow(), nation, unit);
                // limit caps the total cost: reachable passes the unit's moves, and findPath
                // passes MAX_VALUE for no cap.
                if (e > 0 && cost[i] + e <= limit && cost[i] + e < cost[k]) {
                    cost[k] = cost[i] + e;
                    from[k] = i;
                    // Example: cost 6 on tile 13 is queued as 6 << 32 | 13, so the queue orders by
                    // cost first and then by tile index.
                    open.add((long) cost[k] << 32 | k);
                }
            }
        }
        return cost;
    }

    /**
     * Whether a move ends on entering the tile: next to a unit at war, or in a foreign town.
     */
    private static boolean stops(Game game, GameMap map, int x, int y, Nation nation) {
        MapCell cell = map.getCellAt(x, y);
        // Any town the nation does not own stops the move, allied towns included.
        return game.isInEnemyZone(x, y, nation) || cell instanceof Town && !nation.equals(((Town) cell).getOwner());
    }

    /**
     * Cost of entering the tile, or 0 if it cannot be entered.
     */
    private static int entryCost(GameMap map, int c, int r, Nation nation, MovableUnit unit) {
        MovableUnit other = map.getUnitAt(c, r);
        // With unit null no unit blocks, and nation is read neither here nor in search.
        if (!map.isLand(c, r) || unit != null && other != null
                && !nation.equals(other.getOwner()) && !nation.isAlliedWith(other.getOwner()))
            return 0;
        // A town or road costs 1, even on a river.
        if (map.getCellAt(c, r) != null || map.hasRoad(c, r))
            return 1;
        return map.isRiver(c, r) ? 8 : terrainCosts[map.getTerrain(c, r)];
    }
}
