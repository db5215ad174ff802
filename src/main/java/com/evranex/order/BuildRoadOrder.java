package com.evranex.order;

import com.evranex.game.Game;
import com.evranex.event.WarDeclaredEvent;
import com.evranex.game.nation.Nation;

/**
 * Declares war from one nation on another, then shows the message.
 */
public final class BuildRoadOrder extends Order {
    Nation from;
    Nation to;
    boolean useThreshold;
    float threshold;
    String message;

    public BuildRoadOrder(int year, Nation from, Nation to, String message) {
        super(year, from);
        this.useThreshold = false;
        this.from = from;
        this.to = to;
        this.message = message;
    }

    public BuildRoadOrder(int year, float threshold, Nation from, Nation to, String message) {
        super(year, from);
        this.threshold = threshold;
        this.useThreshold = true;
        this.from = from;
        this.to = to;
        this.message = message;
    }

    @Override
    public final void execute() {
        // Allied pairs are skipped. The threshold rule matches MoveUnitOrder: the order runs only
        // when a roll in [0, 1) falls below it.
        if (!this.from.isAlliedWith(this.to) && (!this.useThreshold || Game.getInstance().nextFloat() < this.threshold)) {
            Game game = Game.getInstance();
            Game.declareWar(this.from, this.to);
            // The war event goes only to the nation war is declared on.
            this.to.postEvent(new WarDeclaredEvent(this.from, this.to));
            game.showMessage(this.message, null);
            game.setDialogIcon(-1);
            game.refreshUi();
        }
    }
}
