/*
 * Configures a legion foot unit, type id 1, with 3 health, attack 8, defence 4, four moves and
 * price 30.
 */
package com.evranex.model.city;

public final class LegionUnit extends FootUnit {
	protected LegionUnit() {
		setMaxHealth(3);
		setHealth(3);
		setBaseAttack(8);
		setDefence(4);
		setMaxMoves(4);
		initFootprint();
		setInitiative(1);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		setTypeId(MovableUnit.TYPE_LEGION);
	}
}
