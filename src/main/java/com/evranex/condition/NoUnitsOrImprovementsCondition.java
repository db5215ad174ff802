package com.evranex.condition;

import com.evranex.game.Game;
import com.evranex.game.nation.Nation;

import java.util.Iterator;

public final class NoUnitsOrImprovementsCondition extends Condition {
    public NoUnitsOrImprovementsCondition(Nation nation, String key) {
        super(nation, key);
    }

    /**
     * Stricter than NoUnitsCondition: an enemy with either units or improvements makes it
     * false. No enemies gives true.
     */
    @Override
    public final boolean isSatisfied() {
        Iterator<Nation> i = Game.getInstance().getEnemies(this.nation).iterator();
        while (i.hasNext()) {
            Nation enemy = i.next();
            if (!enemy.getUnits().isEmpty()) {
                return false;
            }
            if (!enemy.getTowns().isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
