package com.evranex.model.city;

public final class BowmanUnit extends FootUnit {
	protected BowmanUnit() {
		setMaxHealth(2);
		setHealth(2);
		setBaseMovement(4);
		setRange(2);
		setMaxMoves(6);
		initFootprint();
		setInitiative(1);
		setMovementType(MovableUnit.MOVEMENT_RESTRICTED);
		setTypeId(MovableUnit.TYPE_BOWMAN);
	}
}
