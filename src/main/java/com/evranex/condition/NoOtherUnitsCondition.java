/*
 * True only when none of the first nationCount entries of the game's nations array has units,
 * other than the bound nation (compared by equals). It stops at the first such nation holding a
 * unit.
 */
package com.evranex.condition;

import com.evranex.game.Game;
import com.evranex.game.nation.Nation;

public final class NoOtherUnitsCondition extends Condition {
    public NoOtherUnitsCondition(Nation nation, String key) {
        super(nation, key);
    }

    @Override
    public final boolean isSatisfied() {
        Game game = Game.getInstance();
        for (int i = 0; i < game.nationCount; i++) {
            Nation other = game.nations[i];
            if (!other.equals(this.nation) && !other.getUnits().isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
