/*
 * Builds a battle tank, type id 100, with 12 health, fatigue 10, morale 8 and ten foot moves,
 * starting alerted; the protected constructor is reached through MovableUnit.createUnit.
 */
package com.evranex.model.city;

public final class BattleTankUnit extends Legion {
	/**
	 * Defence 10 becomes 15 once elite; attack 14 becomes 21 as veteran.
	 */
	protected BattleTankUnit() {
		setTypeId(MovableUnit.TYPE_BATTLE_TANK);
		setMaxHealth(12);
		setHealth(12);
		setBaseAttack(14);
		setFatigue(10);
		setMorale(8);
		setDefence(10);
		setAlerted(true);
		setMaxMoves(10);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		initFootprint();
		setInitiative(1);
	}
}
