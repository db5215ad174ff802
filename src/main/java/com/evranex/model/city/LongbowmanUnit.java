package com.evranex.model.city;

public final class LongbowmanUnit extends FootUnit {
	/**
	 * MOVEMENT_ALL_TERRAIN set here gives way to MOVEMENT_FOOT in createUnit.
	 */
	protected LongbowmanUnit() {
		setMaxHealth(3);
		setHealth(3);
		setBaseMovement(4);
		setRange(2);
		setMaxMoves(6);
		initFootprint();
		setInitiative(2);
		setMovementType(MovableUnit.MOVEMENT_ALL_TERRAIN);
		setTypeId(MovableUnit.TYPE_LONGBOWMAN);
	}
}
