/*
 * Configures a praetorian foot unit with attack 10, which getAttack raises to 15 as veteran and 20
 * as elite, and six moves.
 */
package com.evranex.model.city;

public final class PraetorianUnit extends FootUnit {
	/**
	 * Health 4; with integer math, elite defence 6 becomes 9.
	 */
	protected PraetorianUnit() {
		setMaxHealth(4);
		setHealth(4);
		setBaseAttack(10);
		setDefence(6);
		setMaxMoves(6);
		initFootprint();
		setInitiative(1);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		setTypeId(MovableUnit.TYPE_PRAETORIAN);
	}
}
