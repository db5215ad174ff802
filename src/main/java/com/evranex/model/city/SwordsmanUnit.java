package com.evranex.model.city;

public final class SwordsmanUnit extends FootUnit {
	/**
	 * First upgrade path entry, picked once the budget reaches its price of 20.
	 */
	protected SwordsmanUnit() {
		setMaxHealth(3);
		setHealth(3);
		setBaseAttack(6);
		setDefence(4);
		setMaxMoves(4);
		initFootprint();
		setInitiative(1);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		setTypeId(MovableUnit.TYPE_SWORDSMAN);
	}
}
