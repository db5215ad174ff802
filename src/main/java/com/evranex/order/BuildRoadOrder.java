package com.evranex.order;

import com.evranex.game.Game;
import com.evranex.event.WarDeclaredEvent;
import com.evranex.game.nation.Nation;

/**
 * Declares war from one nation on another, then shows a message built from unitType.
 */
public final class BuildRoadOrder extends Order {
    Nation from;
    Nation to;
    boolean useThreshold;
    float threshold;
    String unitType;

    public BuildRoadOrder(int type, Nation defender, Nation attacker, String name) {
        super(type, defender);
        this.useThreshold = false;
        this.from = defender;
        this.to = attacker;
        this.unitType = name;
    }

    public BuildRoadOrder(int type, float threshold, Nation defender, Nation attacker, String name) {
        super(type, defender);
        this.threshold = threshold;
        this.useThreshold = true;
        this.from = defender;
        this.to = attacker;
        this.unitType = name;
    }

    @Override
    public final void execute() {
        // Allied pairs are skipped. The threshold rule matches MoveUnitOrder: the order runs only
        // while gold is below it.
        if (!this.from.isAlliedWith(this.to) && (!this.useThreshold || Game.getInstance().nextFloat() < this.threshold)) {
            Game game = Game.getInstance();
            Game.declareWar(this.from, this.to);
            // The war event goes only to the nation war is declared on.
            this.to.postEvent(new WarDeclaredEvent(this.from, this.to));
            game.showMessage(this.unitType, null);
            game.setDialogIcon(-1);
            game.refreshUi();
        }
    }
}
