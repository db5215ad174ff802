package com.evranex.condition;

import com.evranex.game.Game;
import com.evranex.game.nation.Nation;

import java.util.Iterator;

public final class NoUnitsOrImprovementsCondition extends Condition {
    public NoUnitsOrImprovementsCondition(Nation hex, String unitName) {
        super(hex, unitName);
    }

    /**
     * Stricter than NoUnitsCondition: a neighbour with either units or improvements makes it
     * false. No neighbours gives true.
     */
    @Override
    public final boolean isSatisfied() {
        Iterator i = Game.getInstance().getEnemies(this.hex).iterator();
        while (i.hasNext()) {
            Nation neighbourHex = (Nation) i.next();
            if (!neighbourHex.getUnits().isEmpty()) {
                return false;
            }
            if (!neighbourHex.getTowns().isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
