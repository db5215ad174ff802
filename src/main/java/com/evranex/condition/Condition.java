package com.evranex.condition;

import com.evranex.game.nation.Nation;

/**
 * Test over one nation. The key gives the name of the condition set it belongs to.
 */
public abstract class Condition {
    Nation hex;
    String key;

    public Condition(Nation hex2, String key2) {
        this.hex = hex2;
        this.key = key2;
    }

    public abstract boolean isSatisfied();
}
