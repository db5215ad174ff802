package com.evranex.condition;

import com.evranex.game.Game;
import com.evranex.game.nation.Nation;

import java.util.Iterator;

public final class NoUnitsCondition extends Condition {
    public NoUnitsCondition(Nation nation, String key) {
        super(nation, key);
    }

    /**
     * True when no enemy returned by getEnemies has units, and also when there are no
     * enemies. It stops at the first enemy holding a unit.
     */
    @Override
    public final boolean isSatisfied() {
        Iterator<Nation> i = Game.getInstance().getEnemies(this.nation).iterator();
        while (i.hasNext()) {
            if (!i.next().getUnits().isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
