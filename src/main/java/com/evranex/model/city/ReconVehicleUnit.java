/*
 * Sets up a recon vehicle, type id 103: 10 health, attack and defence 8, fatigue 6, morale 2,
 * eight foot moves, starting alerted.
 */
package com.evranex.model.city;

public final class ReconVehicleUnit extends Legion {
	protected ReconVehicleUnit() {
		setTypeId(MovableUnit.TYPE_RECON_VEHICLE);
		setMaxHealth(10);
		setHealth(10);
		setBaseAttack(8);
		setFatigue(6);
		setMorale(2);
		setDefence(8);
		setAlerted(true);
		setMaxMoves(8);
		setMovementType(MovableUnit.MOVEMENT_FOOT);
		initFootprint();
		setInitiative(1);
	}
}
