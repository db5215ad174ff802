/*
 * Builds a per-cell grid telling where a unit can move this turn. Every cell starts at 1. Cells
 * the pathfinder lists as reachable within the unit's remaining moves become 0 unless another unit
 * occupies them. valueAt exposes the grid to callers and subclasses.
 */
package com.evranex.map.visibility;

import com.evranex.engine.core.geom.Coordinate;
import com.evranex.map.GameMap;
import com.evranex.game.path.Pathfinder;
import com.evranex.model.city.MovableUnit;

import java.util.Collection;

public class MovementRange extends MapEvent {

    protected int width, height;

    // 0 marks a reachable cell, 1 a cell the unit cannot enter
    protected int[][] blocked;

    MovableUnit unit;
    int originColumn, originRow;

    public MovementRange(MovableUnit unit, int originColumn, int originRow) {
        super();

        this.unit = unit;
        this.originColumn = originColumn;
        this.originRow = originRow;

        GameMap map = GameMap.getInstance();

        width = map.getColumns();
        height = map.getRows();

        // Indexed [row][column], matching valueAt.
        blocked = new int[height][width];

        Pathfinder pf = Pathfinder.getInstance();

        for (int i = 0; i < height; ++i)
            for (int k = 0; k < width; ++k)
                blocked[i][k] = 1;

        // A unit that cannot move gets a grid of all 1s, its own cell included.
        if (unit.canMove()) {

            // The origin is opened even though the unit itself stands there, which the occupancy
            // check below would otherwise keep at 1.
            blocked[originRow][originColumn] = 0;

            Collection<Coordinate> reachable = pf.reachable(originColumn, originRow, unit.getRemainingMoves(), unit.getOwner(), unit);
            for (Coordinate c : reachable) {
                int col = c.getColumn(), row = c.getRow();

                // occupied cells stay blocked
                if (map.getUnitAt(col, row) == null)
                    blocked[row][col] = 0;
            }
        }
    }

    @Override
    public final int valueAt(int column, int row) {

        // No bounds check: coordinates outside the map throw ArrayIndexOutOfBoundsException.
        return blocked[row][column];
    }
}
