/*
 * Event describing a town's capture; it stores the town, the conquering unit and that unit's
 * owner, and builds a localized message in toString.
 */
package com.evranex.event;

import com.evranex.britannia_free.R;
import com.evranex.engine.core.event.Event;
import com.evranex.game.Game;
import com.evranex.map.Town;
import com.evranex.game.nation.Nation;
import com.evranex.model.city.MovableUnit;

public final class TownConqueredEvent extends Event {
    MovableUnit conqueror;
    Town town;
    Nation nation;

    public TownConqueredEvent(Town town, MovableUnit conqueror) {
        this.town = town;
        // The nation is read once here, so the message names this owner even if getOwner later
        // returns another nation.
        nation = conqueror.getOwner();
        this.conqueror = conqueror;
    }

    @Override
    public final String toString() {
        Game game = Game.getInstance();

        // Towns with zero population are named by the generic village string instead of their own
        // name.
        String name = town.getPopulation() > 0 ? town.getName() : game.getString(R.string.a_village);

        return game.getString(R.string.event_town_conquered, name, nation.getAdjective(), conqueror.getDisplayName());
    }
}
