/*
 * Sets up an armoured car with 8 health, attack 6, defence 4, ten moves and restricted movement,
 * starting alerted.
 */
package com.evranex.model.city;

public final class ArmouredCarUnit extends Legion {
	protected ArmouredCarUnit() {
		setTypeId(MovableUnit.TYPE_ARMOURED_CAR);
		setMaxHealth(8);
		setHealth(8);
		setBaseAttack(6);
		setFatigue(6);
		setMorale(2);
		setDefence(4);
		setAlerted(true);
		setMaxMoves(10);
		setMovementType(MovableUnit.MOVEMENT_RESTRICTED);
		initFootprint();
		setInitiative(1);
	}
}
