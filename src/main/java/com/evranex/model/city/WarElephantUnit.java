/*
 * Configures a war elephant with 3 health, attack 14, defence 10 (15 elite), six moves and heavy
 * foot movement.
 */
package com.evranex.model.city;

public final class WarElephantUnit extends Legion {
	protected WarElephantUnit() {
		setMaxHealth(3);
		setHealth(3);
		setBaseAttack(14);
		setDefence(10);
		setMaxMoves(6);
		initFootprint();
		setInitiative(1);
		setMovementType(MovableUnit.MOVEMENT_HEAVY_FOOT);
		setTypeId(MovableUnit.TYPE_WAR_ELEPHANT);
	}
}
