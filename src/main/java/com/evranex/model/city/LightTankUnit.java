/*
 * Sets up a light tank, type id 101: 15 health, attack and fatigue 16, defence 14 (21 elite),
 * eight foot moves, starting alerted.
 */
package com.evranex.model.city;

public final class LightTankUnit extends Legion {
	protected LightTankUnit() {
		setTypeId(MovableUnit.TYPE_LIGHT_TANK);
		setMaxHealth(15);
		setHealth(15);
		setBaseAttack(16);
		setFatigue(16);
		setMorale(8);
		setDefence(14);
		setAlerted(true);
		setMaxMoves(8);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		initFootprint();
		setInitiative(1);
	}
}
