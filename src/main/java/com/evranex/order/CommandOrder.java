package com.evranex.order;

import com.evranex.game.Game;

/**
 * Only shows the message and resets the active player. It has no nation, so getNation returns null.
 */
public final class CommandOrder extends Order {
    String message;

    public CommandOrder(int year, String message) {
        super(year, null);
        this.message = message;
    }

    @Override
    public final void execute() {
        Game game = Game.getInstance();
        game.showMessage(this.message, null);
        game.setDialogIcon(-1);
        game.refreshUi();
    }
}
