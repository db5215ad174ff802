/*
 * Sets up heavy infantry: 10 health, attack 12 (18 veteran, 24 elite), defence 4, four foot moves,
 * fatigue 6, morale 8, not alerted.
 */
package com.evranex.model.city;

public final class HeavyInfantryUnit extends Legion {
	protected HeavyInfantryUnit() {
		setTypeId(MovableUnit.TYPE_HEAVY_INFANTRY);
		setMaxHealth(10);
		setHealth(10);
		setBaseAttack(12);
		setFatigue(6);
		setMorale(8);
		setDefence(4);
		setAlerted(false);
		setMaxMoves(4);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		initFootprint();
		setInitiative(1);
	}
}
