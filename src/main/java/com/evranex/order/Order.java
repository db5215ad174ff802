package com.evranex.order;

import com.evranex.game.event.Callback;
import com.evranex.game.nation.Nation;

/**
 * Base of scripted actions. The year and the target nation are fixed at construction and only read
 * afterwards.
 */
public abstract class Order extends Callback {
    int year;
    Nation nation;

    public Order(int year, Nation nation) {
        this.year = year;
        this.nation = nation;
    }

    public final int getYear() {
        return this.year;
    }

    public final Nation getNation() {
        return this.nation;
    }
}
