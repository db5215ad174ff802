/*
 * Event for a unit killed by another. It keeps both units and the killer's owner from
 * construction. toString picks one of five localized messages, depending on whether a town is
 * found for the victim's cell, whether the victim stands exactly on it, and whether the player's
 * nation owns that town.
 */
package com.evranex.event;

import com.evranex.britannia_free.R;
import com.evranex.engine.core.event.Event;
import com.evranex.game.Game;
import com.evranex.map.Town;
import com.evranex.game.nation.Nation;
import com.evranex.model.city.MovableUnit;

public final class UnitKilledEvent extends Event {
    MovableUnit killer, victim;
    Nation killerNation;

    public UnitKilledEvent(MovableUnit victim, MovableUnit killer) {
        this.victim = victim;
        killerNation = killer.getOwner();
        this.killer = killer;
    }

    @Override
    public final String toString() {
        Game game = Game.getInstance();
        String res;
        // The position check below tells a town on the victim's own cell apart from any other town
        // this lookup returns.
        Town town = game.townAt(victim.getColumn(), victim.getRow());

        if (town != null) {
            Nation townNation = town.getOwner();
            boolean isTown = false;
            if (town.getColumn() == victim.getColumn() && town.getRow() == victim.getRow()) {
                isTown = true;
            }
            // Messages for the player's own towns leave out the town nation's adjective, so their
            // format strings take one argument fewer.
            if (townNation.equals(game.getPlayerNation())) {
                res = game.getString(isTown ? R.string.unit_killed_at_our_town : R.string.unit_killed_near_our_town,
                        victim.getDisplayName(), town.getName(),
                        killerNation.getAdjective(), killer.getDisplayName());
            }
            else {
                res = game.getString(isTown ? R.string.unit_killed_at_town : R.string.unit_killed_near_town,
                        victim.getDisplayName(), townNation.getAdjective(), town.getName(),
                        killerNation.getAdjective(), killer.getDisplayName());
            }
        }
        else {
            // With no town found, only the victim, the killer's nation and the killer are named.
            res = game.getString(R.string.unit_killed,
                    victim.getDisplayName(), killerNation.getAdjective(), killer.getDisplayName());
        }

        return res;
    }
}
