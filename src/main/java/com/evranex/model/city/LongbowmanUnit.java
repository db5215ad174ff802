/*
 * Configures a longbowman with 3 health, attack 4, defence 2, six moves, initiative 2 and
 * all-terrain movement, unlike the bowman's restricted type.
 */
package com.evranex.model.city;

public final class LongbowmanUnit extends FootUnit {
	protected LongbowmanUnit() {
		setMaxHealth(3);
		setHealth(3);
		setBaseAttack(4);
		setDefence(2);
		setMaxMoves(6);
		initFootprint();
		setInitiative(2);
		setMovementType(MovableUnit.MOVEMENT_ALL_TERRAIN);
		setTypeId(MovableUnit.TYPE_LONGBOWMAN);
	}
}
