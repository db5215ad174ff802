/*
 * True when the owner returned by the given Town's getOwner equals the bound nation; it is checked
 * fresh on each call.
 */
package com.evranex.condition;

import com.evranex.map.Town;
import com.evranex.game.nation.Nation;

public final class RegionCondition extends Condition {
    Town region;

    public RegionCondition(Nation nation, String key, Town region) {
        super(nation, key);
        this.region = region;
    }

    @Override
    public final boolean isSatisfied() {
        return this.region.getOwner().equals(this.nation);
    }
}
