/*
 * Observer interface: setNation binds an implementation to one nation, and it then receives each
 * unit action with its tile.
 */
package com.evranex.engine.core.control.listener;

import com.evranex.game.nation.Nation;
import com.evranex.model.city.MovableUnit;

/**
 * Told about every action of one AI nation.
 */
public interface AiListener {

	void setNation(Nation nation);

	/** The unit moved to, attacked or was built at the given tile. */
	void onMove(MovableUnit unit, int column, int row);
}
