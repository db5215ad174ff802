package com.evranex.condition;

import com.evranex.map.Town;
import com.evranex.game.nation.Nation;

public final class RegionCondition extends Condition {
    Town region;

    public RegionCondition(Nation hex, String key2, Town region2) {
        super(hex, key2);
        this.region = region2;
    }

    /**
     * True while the town's owner equals this nation. The key plays no part in the test.
     */
    @Override
    public final boolean isSatisfied() {
        return this.region.getOwner().equals(this.hex);
    }
}
