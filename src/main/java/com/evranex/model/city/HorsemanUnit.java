package com.evranex.model.city;

public final class HorsemanUnit extends Legion {
	/**
	 * Movement 6 becomes 9 as veteran and 12 as elite, via getMovement.
	 */
	protected HorsemanUnit() {
		setMaxHealth(3);
		setHealth(3);
		setBaseMovement(6);
		setRange(2);
		setMaxMoves(12);
		initFootprint();
		setInitiative(1);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		setTypeId(MovableUnit.TYPE_HORSEMAN);
	}
}
