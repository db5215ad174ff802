/*
 * Configures an auxilia foot unit with 3 health, attack and defence 4, and six moves; its defence
 * reaches 6 when elite.
 */
package com.evranex.model.city;

public final class AuxiliaUnit extends FootUnit {
	protected AuxiliaUnit() {
		setMaxHealth(3);
		setHealth(3);
		setBaseAttack(4);
		setDefence(4);
		setMaxMoves(6);
		initFootprint();
		setInitiative(1);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		setTypeId(MovableUnit.TYPE_AUXILIA);
	}
}
