/*
 * Configures a bowman: 2 health, attack 4, defence 2, six moves under restricted movement, and
 * price 10 in unitPrices.
 */
package com.evranex.model.city;

public final class BowmanUnit extends FootUnit {
	protected BowmanUnit() {
		setMaxHealth(2);
		setHealth(2);
		setBaseAttack(4);
		setDefence(2);
		setMaxMoves(6);
		initFootprint();
		setInitiative(1);
		setMovementType(MovableUnit.MOVEMENT_RESTRICTED);
		setTypeId(MovableUnit.TYPE_BOWMAN);
	}
}
