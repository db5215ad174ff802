package com.evranex.model.city;

public final class BallistaUnit extends FootUnit {
	/**
	 * Base attack 14 becomes 21 as veteran and 28 as elite.
	 */
	protected BallistaUnit() {
		setMaxHealth(3);
		setHealth(3);
		setBaseAttack(14);
		setDefence(2);
		setMaxMoves(3);
		initFootprint();
		setInitiative(2);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		setTypeId(MovableUnit.TYPE_BALLISTA);
	}
}
