package com.evranex.model.city;

public final class HorsemanUnit extends Legion {
	/**
	 * Attack 6 becomes 9 as veteran and 12 as elite, via getAttack.
	 */
	protected HorsemanUnit() {
		setMaxHealth(3);
		setHealth(3);
		setBaseAttack(6);
		setDefence(2);
		setMaxMoves(12);
		initFootprint();
		setInitiative(1);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		setTypeId(MovableUnit.TYPE_HORSEMAN);
	}
}
