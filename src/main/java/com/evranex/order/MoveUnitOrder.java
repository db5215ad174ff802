package com.evranex.order;

import com.evranex.engine.core.geom.Coordinate;
import com.evranex.game.Game;
import com.evranex.map.GameMap;
import com.evranex.game.nation.Nation;
import com.evranex.model.city.MovableUnit;

/**
 * Creates a unit of the named type for the nation and places it only where findSpawnPoint allows.
 */
public final class MoveUnitOrder extends Order {
    int column;
    String unitType;
    boolean useThreshold = false;
    float threshold;
    int row;

    public MoveUnitOrder(int year, Nation nation, String unitType, int col, int row) {
        super(year, nation);
        this.unitType = unitType;
        this.column = col;
        this.row = row;
    }

    public MoveUnitOrder(int year, float threshold, Nation nation, String unitType, int col, int row) {
        super(year, nation);
        this.threshold = threshold;
        this.useThreshold = true;
        this.unitType = unitType;
        this.column = col;
        this.row = row;
    }

    @Override
    public final void execute() {
        // Without a threshold the order always runs. With one, it runs only when a roll in [0, 1)
        // falls below it, e.g. with threshold 0.25 about one time in four.
        if (!this.useThreshold || Game.getInstance().nextFloat() < this.threshold) {
            Game game = Game.getInstance();
            GameMap gameMap = GameMap.getInstance();
            // The unit is built before the move check. If the check fails, the unit is dropped and
            // never added to the nation or the map.
            MovableUnit unit = MovableUnit.createUnitByName(this.unitType, this.nation);
            if (unit != null) {
                Coordinate coordinate = new Coordinate(this.column, this.row);
                if (game.findSpawnPoint(this.column, this.row, 4, coordinate, this.nation)) {
                    // The position is read back from coordinate, so any change findSpawnPoint made to
                    // it is what gets used.
                    unit.setPosition(coordinate.getColumn(), coordinate.getRow());
                    this.nation.addUnit(unit);
                    gameMap.addUnit(unit);
                    game.refreshVisibility();
                }
            }
        }
    }
}
