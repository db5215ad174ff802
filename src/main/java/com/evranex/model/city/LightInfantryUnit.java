/*
 * Sets up light infantry, type id 105, with 8 health, attack 8 (12 veteran, 16 elite), fatigue and
 * morale 4, and six foot moves, starting not alerted.
 */
package com.evranex.model.city;

public final class LightInfantryUnit extends Legion {
	/**
	 * Elite defence 3*3/2 rounds down to 4 under integer division.
	 */
	protected LightInfantryUnit() {
		setTypeId(MovableUnit.TYPE_LIGHT_INFANTRY);
		setMaxHealth(8);
		setHealth(8);
		setBaseAttack(8);
		setFatigue(4);
		setMorale(4);
		setDefence(3);
		setAlerted(false);
		setMaxMoves(6);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		initFootprint();
		setInitiative(1);
	}
}
