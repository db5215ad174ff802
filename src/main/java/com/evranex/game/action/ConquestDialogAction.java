/*
 * Carries the unit, the town and the old and new owners of a conquest until its message is
 * dismissed, then passes them unchanged to GameController.broadcastConquest.
 */
package com.evranex.game.action;

import com.evranex.game.GameController;
import com.evranex.game.event.Callback;
import com.evranex.game.nation.Nation;
import com.evranex.map.Town;
import com.evranex.model.city.MovableUnit;

/**
 * Closing the conquest message tells the other nations about the conquest.
 */
public final class ConquestDialogAction extends Callback {
	private final MovableUnit unit;
	private final Town town;
	private final Nation oldOwner;
	private final Nation newOwner;

	public ConquestDialogAction(MovableUnit unit, Town town, Nation oldOwner, Nation newOwner) {
		this.unit = unit;
		this.town = town;
		this.oldOwner = oldOwner;
		this.newOwner = newOwner;
	}

	/**
	 * Only execute is overridden, so this must go to a dialog that calls execute.
	 */
	@Override
	public final void execute() {
		GameController.broadcastConquest(unit, town, oldOwner, newOwner);
	}
}
