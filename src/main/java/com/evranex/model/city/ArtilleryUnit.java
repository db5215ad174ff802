/*
 * Sets up artillery: 10 health, attack 14 (21 veteran, 28 elite), defence 2, four foot moves,
 * initiative 3, starting not alerted.
 */
package com.evranex.model.city;

public final class ArtilleryUnit extends Legion {
	protected ArtilleryUnit() {
		setTypeId(MovableUnit.TYPE_ARTILLERY);
		setMaxHealth(10);
		setHealth(10);
		setBaseAttack(14);
		setFatigue(8);
		setMorale(8);
		setDefence(2);
		setAlerted(false);
		setMaxMoves(4);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		initFootprint();
		setInitiative(3);
	}
}
