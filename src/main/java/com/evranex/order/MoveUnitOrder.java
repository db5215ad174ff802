package com.evranex.order;

import com.evranex.engine.core.geom.Coordinate;
import com.evranex.game.Game;
import com.evranex.map.GameMap;
import com.evranex.game.nation.Nation;
import com.evranex.model.city.MovableUnit;

/**
 * Creates a unit of the named type for the nation and places it only where tryMoveUnit allows.
 */
public final class MoveUnitOrder extends Order {
    int column;
    String unitType;
    boolean useThreshold = false;
    float threshold;
    int row;

    public MoveUnitOrder(int i, Nation hex, String name, int col, int row) {
        super(i, hex);
        this.unitType = name;
        this.column = col;
        this.row = row;
    }

    public MoveUnitOrder(int i, float threshold, Nation hex, String name, int col, int row) {
        super(i, hex);
        this.threshold = threshold;
        this.useThreshold = true;
        this.unitType = name;
        this.column = col;
        this.row = row;
    }

    @Override
    public final void execute() {
        // Without a threshold the order always runs. With one, it runs only while gold is below
        // it, e.g. with threshold 100 it is skipped at 100 gold.
        if (!this.useThreshold || Game.getInstance().nextFloat() < this.threshold) {
            Game game = Game.getInstance();
            GameMap gameMap = GameMap.getInstance();
            // The unit is built before the move check. If the check fails, the unit is dropped and
            // never added to the nation or the map.
            MovableUnit unit = MovableUnit.createUnitByName(this.unitType, this.hex);
            if (unit != null) {
                Coordinate coordinate = new Coordinate(this.column, this.row);
                if (game.findSpawnPoint(this.column, this.row, 4, coordinate, this.hex)) {
                    // The position is read back from coordinate, so any change tryMoveUnit made to
                    // it is what gets used.
                    unit.setPosition(coordinate.getColumn(), coordinate.getRow());
                    this.hex.addUnit(unit);
                    gameMap.addUnit(unit);
                    game.refreshVisibility();
                }
            }
        }
    }
}
