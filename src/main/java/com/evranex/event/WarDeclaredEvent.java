/*
 * Event announcing that one nation declared war on another; both nations are stored at
 * construction and their names fill the localized message in toString.
 */
package com.evranex.event;

import com.evranex.britannia_free.R;
import com.evranex.engine.core.event.Event;
import com.evranex.game.Game;
import com.evranex.game.nation.Nation;

public final class WarDeclaredEvent extends Event {
    Nation declaringNation, targetNation;

    public WarDeclaredEvent(Nation declaringNation, Nation targetNation) {
        this.declaringNation = declaringNation;
        this.targetNation = targetNation;
    }

    @Override
    public final String toString() {

        // Names are read when the message is built, not at construction.
        return Game.getInstance().getString(R.string.event_war_declared, new Object[] {declaringNation.getName(), targetNation.getName()});
    }
}
