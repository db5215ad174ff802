package com.evranex.order;

import com.evranex.game.event.Callback;
import com.evranex.game.nation.Nation;

/**
 * Base of scripted actions. The type and the target nation are fixed at construction and only read
 * afterwards.
 */
public abstract class Order extends Callback {
    int type;
    Nation hex;

    public Order(int type, Nation hex) {
        this.type = type;
        this.hex = hex;
    }

    public final int getType() {
        return this.type;
    }

    public final Nation getHex() {
        return this.hex;
    }
}
