/*
 * Configures a hoplite foot unit with 3 health, attack and defence 6, and four moves; elite
 * defence becomes 9.
 */
package com.evranex.model.city;

public final class HoplitUnit extends FootUnit {
	protected HoplitUnit() {
		setMaxHealth(3);
		setHealth(3);
		setBaseAttack(6);
		setDefence(6);
		setMaxMoves(4);
		initFootprint();
		setInitiative(1);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		setTypeId(MovableUnit.TYPE_HOPLIT);
	}
}
