/*
 * Answers the declare-war prompt. Confirm sets war between the two owners, queues the news for the
 * defender's owner, records the defender as the pending target and moves the game to state 2.
 * Cancel only clears the selection.
 */
package com.evranex.game.action;

import com.evranex.event.WarDeclaredEvent;
import com.evranex.game.Game;
import com.evranex.game.GameController;
import com.evranex.game.event.Callback;
import com.evranex.model.city.MovableUnit;

/**
 * Attacking a unit of a nation we are not at war with: confirming declares war and opens the
 * battle panel, cancelling drops the selection.
 */
public final class DeclareWarAction extends Callback {
	private final MovableUnit defender;
	private final MovableUnit attacker;

	public DeclareWarAction(MovableUnit defender, MovableUnit attacker) {
		this.defender = defender;
		this.attacker = attacker;
	}

	@Override
	public final void onConfirm() {
		Game.declareWar(attacker.getOwner(), defender.getOwner());
		// The war event goes only to the nation war is declared on.
		defender.getOwner().postEvent(new WarDeclaredEvent(attacker.getOwner(), defender.getOwner()));
		// The target is recorded before the state changes, so it is already in place when state 2
		// begins.
		GameController.getInstance().setPendingTarget(defender);
		Game.getInstance().setState(2);
	}

	@Override
	public final void onCancel() {
		GameController.getInstance().deselectArmy();
	}
}
