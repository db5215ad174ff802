/*
 * Configures praetorian cavalry with 4 health, attack 8, defence 6 (9 elite), ten foot moves and
 * initiative 1.
 */
package com.evranex.model.city;

public final class PraetorianCavalryUnit extends Legion {
	protected PraetorianCavalryUnit() {
		setMaxHealth(4);
		setHealth(4);
		setBaseAttack(8);
		setDefence(6);
		setMaxMoves(10);
		initFootprint();
		setInitiative(1);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		setTypeId(MovableUnit.TYPE_PRAETORIAN_CAVALRY);
	}
}
