/*
 * An AiListener that writes one debug line per move under the tag EvraNex: the nation's name, the
 * unit's display name, then the column and row.
 */
package com.evranex.game.ai.log;

import android.util.Log;

import com.evranex.engine.core.control.listener.AiListener;
import com.evranex.game.nation.Nation;
import com.evranex.model.city.MovableUnit;

/**
 * Writes each AI action to the debug log.
 */
public final class AiMoveLog implements AiListener {
	private Nation nation;

	/**
	 * Must be called before onMove, which reads the nation's name.
	 */
	@Override
	public final void setNation(Nation nation) {
		this.nation = nation;
	}

	@Override
	public final void onMove(MovableUnit unit, int column, int row) {
		Log.d("EvraNex", nation.getName() + ": " + unit.getDisplayName() + " -> " + column + "," + row);
	}
}
