/*
 * Configures a chariot with 3 health, attack 8 (12 veteran, 16 elite), defence 2 and ten foot
 * moves.
 */
package com.evranex.model.city;

public final class ChariotUnit extends Legion {
	protected ChariotUnit() {
		setMaxHealth(3);
		setHealth(3);
		setBaseAttack(8);
		setDefence(2);
		setMaxMoves(10);
		initFootprint();
		setInitiative(1);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		setTypeId(MovableUnit.TYPE_CHARIOT);
	}
}
