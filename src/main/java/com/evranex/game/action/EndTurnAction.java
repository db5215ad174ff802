/*
 * Confirming calls GameController.startAiTurn; onCancel stays Callback's empty default.
 */
package com.evranex.game.action;

import com.evranex.game.GameController;
import com.evranex.game.event.Callback;

/**
 * Confirming ends the human turn; cancelling leaves the map as it is.
 */
public final class EndTurnAction extends Callback {

	@Override
	public final void onConfirm() {
		GameController.getInstance().startAiTurn();
	}
}
