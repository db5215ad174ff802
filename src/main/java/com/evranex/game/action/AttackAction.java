/*
 * Runs when the player answers the attack prompt. On confirm it declares war, queues the war news
 * for the town's owner, searches a path from the army to the town for the current nation, and
 * moves the army there before clearing the selection. On cancel it only clears the selection.
 */
package com.evranex.game.action;

import com.evranex.engine.core.grid.PathResult;
import com.evranex.event.WarDeclaredEvent;
import com.evranex.game.Game;
import com.evranex.game.GameController;
import com.evranex.game.event.Callback;
import com.evranex.game.path.Pathfinder;
import com.evranex.map.Town;
import com.evranex.model.city.MovableUnit;

/**
 * Moving onto a town of a nation we are not at war with: confirming declares war and takes the
 * town, cancelling drops the selection.
 */
public final class AttackAction extends Callback {
	private final Town town;
	private final MovableUnit army;

	public AttackAction(Town town, MovableUnit army) {
		this.town = town;
		this.army = army;
	}

	@Override
	public final void onConfirm() {
		Game game = Game.getInstance();
		GameController controller = GameController.getInstance();
		Game.declareWar(army.getOwner(), town.getOwner());
		// The war event goes only to the nation war is declared on.
		town.getOwner().postEvent(new WarDeclaredEvent(army.getOwner(), town.getOwner()));
		PathResult path = Pathfinder.getInstance().findPath(
				game, army.getColumn(), army.getRow(), town.getColumn(), town.getRow(),
				game.getCurrentNation(), army);
		// The move conquers the town and shows the conquest message.
		controller.setSelectedArmy(army);
		controller.moveSelectedArmyTo(town.getColumn(), town.getRow(), path);
		controller.deselectArmy();
	}

	@Override
	public final void onCancel() {
		GameController.getInstance().deselectArmy();
	}
}
