/*
 * Formats a gold amount as marker-wrapped digits followed by the localized gold symbol.
 */
package com.evranex.view.battle;

import com.evranex.britannia_free.R;
import com.evranex.game.Game;

public final class GoldText {
    public static String format(int value) {
        return "$595" + value + "$970" + Game.getInstance().getString(R.string.gold_symbol);
    }
}
