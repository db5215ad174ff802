/*
 * Extends a movement range with attack targets. After the parent fills the grid, the neighbours of
 * the origin are checked, and for units with initiative above 1 the neighbours of each adjacent
 * cell are checked as well. Occupied non-zero cells become 2 or 3 when game.canAttack allows, so
 * valueAt can return 0, 1, 2 or 3.
 */
package com.evranex.map.visibility;

import com.evranex.engine.core.geom.Coordinate;
import com.evranex.game.Game;
import com.evranex.map.GameMap;
import com.evranex.map.MapUtil;
import com.evranex.model.city.MovableUnit;

import java.util.Collection;

public final class AttackRange extends MovementRange {

    // marks garrisoned units (2) and enemy units (3) next to the given cell that the unit can reach
    private void markTargets(MovableUnit unit, int column, int row) {

        Collection<Coordinate> adjacent = MapUtil.adjacent(new Coordinate(column, row));
        Game game = Game.getInstance();
        GameMap map = GameMap.getInstance();

        for (Coordinate c : adjacent) {
            // Only cells the parent left non-zero are examined; because occupied cells stay 1
            // there, this is where units are found.
            if (blocked[c.getRow()][c.getColumn()] != 0) {
                MovableUnit occ = map.getUnitAt(c.getColumn(), c.getRow());

                if (occ != null) {

                    if (game.isGarrisoned(occ)) {

                        if (game.canAttack(unit, c.getColumn(), c.getRow()))
                            blocked[c.getRow()][c.getColumn()] = 2;
                        // Garrison status is tested before ownership, so whether a garrisoned unit
                        // becomes a target rests on canAttack alone.
                        continue;
                    }
                    else if (!unit.getOwner().equals(occ.getOwner())) {

                        if (game.canAttack(unit, c.getColumn(), c.getRow()))
                            blocked[c.getRow()][c.getColumn()] = 3;
                    }
                }
            }
        }
    }

    public AttackRange(MovableUnit unit, int originColumn, int originRow) {
        super(unit, originColumn, originRow);

        markTargets(unit, originColumn, originRow);

        // With initiative 2 or more, the search reaches targets next to every neighbour of the
        // origin, whether or not that neighbour is reachable.
        if (unit.getInitiative() > 1) {
            Collection<Coordinate> adjacent = MapUtil.adjacent(new Coordinate(originColumn, originRow));
            for (Coordinate c : adjacent) {
                markTargets(unit, c.getColumn(), c.getRow());
            }
        }

    }
}
