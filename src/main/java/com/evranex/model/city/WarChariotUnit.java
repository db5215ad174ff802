/*
 * Configures a war chariot with 3 health, attack 10 (15 veteran, 20 elite), defence 4 and eight
 * foot moves.
 */
package com.evranex.model.city;

public final class WarChariotUnit extends Legion {
	protected WarChariotUnit() {
		setMaxHealth(3);
		setHealth(3);
		setBaseAttack(10);
		setDefence(4);
		setMaxMoves(8);
		initFootprint();
		setInitiative(1);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		setTypeId(MovableUnit.TYPE_WAR_CHARIOT);
	}
}
