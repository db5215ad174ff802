/*
 * Base for checks bound to one nation and one key; each subclass decides isSatisfied.
 */
package com.evranex.condition;

import com.evranex.game.nation.Nation;

public abstract class Condition {
    Nation nation;
    String key;

    public Condition(Nation nation, String key) {
        this.nation = nation;
        this.key = key;
    }

    public abstract boolean isSatisfied();
}
