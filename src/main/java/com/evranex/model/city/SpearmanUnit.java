package com.evranex.model.city;

public final class SpearmanUnit extends FootUnit {
	/**
	 * Second upgrade path entry, chosen when only its price of 10 fits.
	 */
	protected SpearmanUnit() {
		setMaxHealth(2);
		setHealth(2);
		setBaseAttack(4);
		setDefence(4);
		setMaxMoves(4);
		initFootprint();
		setInitiative(1);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		setTypeId(MovableUnit.TYPE_SPEARMAN);
	}
}
