package com.evranex.model.city;

public final class EquiteUnit extends Legion {
	/**
	 * Defence 4 grows to 6 only once the unit is elite.
	 */
	protected EquiteUnit() {
		setMaxHealth(3);
		setHealth(3);
		setBaseAttack(6);
		setDefence(4);
		setMaxMoves(12);
		initFootprint();
		setInitiative(1);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		setTypeId(MovableUnit.TYPE_EQUITE);
	}
}
