package com.evranex.model.city;

public final class EquiteUnit extends Legion {
	/**
	 * Range 4 grows to 6 only once the unit is elite.
	 */
	protected EquiteUnit() {
		setMaxHealth(3);
		setHealth(3);
		setBaseMovement(6);
		setRange(4);
		setMaxMoves(12);
		initFootprint();
		setInitiative(1);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		setTypeId(MovableUnit.TYPE_EQUITE);
	}
}
