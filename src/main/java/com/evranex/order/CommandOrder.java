package com.evranex.order;

import com.evranex.game.Game;

/**
 * Only shows the message and resets the active player. It has no nation, so getHex returns null.
 */
public final class CommandOrder extends Order {
    String unitType;

    public CommandOrder(int type, String name) {
        super(type, null);
        this.unitType = name;
    }

    @Override
    public final void execute() {
        Game game = Game.getInstance();
        game.showMessage(this.unitType, null);
        game.setDialogIcon(-1);
        game.refreshUi();
    }
}
