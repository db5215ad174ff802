/*
 * Gathers everything the game keeps per side. The lists are handed out live, so callers change
 * them directly or through the add and remove helpers. Relations are kept per side, each nation
 * holding only its own enemy and ally lists.
 */
package com.evranex.game.nation;

import com.evranex.condition.ConditionSet;
import com.evranex.engine.core.event.Event;
import com.evranex.game.ai.AiTurn;
import com.evranex.map.Town;
import com.evranex.model.city.MovableUnit;

import java.util.Vector;

/**
 * One side of the game: its names and colour, towns, units, relations, fog of war, news and
 * victory conditions. Nations are compared by identity.
 */
public final class Nation {
	private String name, adjective;
	private int color;
	private final Vector<Town> towns = new Vector<Town>();
	private final Vector<MovableUnit> units = new Vector<MovableUnit>();
	private final Vector<Nation> enemies = new Vector<Nation>();
	private final Vector<Nation> allies = new Vector<Nation>();
	private final Vector<Event> events = new Vector<Event>();
	private final FogMap fogMap = new FogMap();
	private final ConditionSet victoryConditions = new ConditionSet();
	/** null for a human nation. */
	private AiTurn controller;

	/**
	 * @param index the nation's place in Game.nations; the nation itself does not need it
	 */
	public Nation(int index) {
	}

	/**
	 * The name is plural and also the key of Game.getNation ("Romans"); the adjective goes before
	 * unit names ("Roman").
	 */
	public void setNames(String name, String adjective) {
		this.name = name;
		this.adjective = adjective;
	}

	public String getName() {
		return name;
	}

	public String getAdjective() {
		return adjective;
	}

	/** 0xRRGGBB. */
	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Sets this side of the relation with n: war, or with atWar false an alliance. Either ends the
	 * other. Game.declareWar and Game.formAlliance set both sides.
	 */
	public void setRelation(Nation n, boolean atWar) {
		(atWar ? allies : enemies).remove(n);
		// Example: with n an ally, setRelation(n, true) drops n from allies and adds it to
		// enemies; a second call changes nothing, since n is added only once.
		Vector<Nation> side = atWar ? enemies : allies;
		if (!side.contains(n)) {
			side.add(n);
		}
	}

	public boolean isAtWarWith(Nation n) {
		return enemies.contains(n);
	}

	public boolean isAlliedWith(Nation n) {
		return allies.contains(n);
	}

	/** Queues news for the nation's next report. */
	public void postEvent(Event e) {
		events.add(e);
	}

	/** The news queued since the last report; Game empties it when it reports. */
	public Vector<Event> getEvents() {
		// The live vector is returned, so clearing it empties the queue itself.
		return events;
	}

	/** In the order the nation got them. Town.setOwner is the caller's business. */
	public Vector<Town> getTowns() {
		return towns;
	}

	public void addTown(Town t) {
		// There is no duplicate check, so adding a town twice lists it twice.
		towns.add(t);
	}

	public void removeTown(Town t) {
		// Vector.remove drops only the first occurrence and ignores a town that is not listed.
		towns.remove(t);
	}

	/** The nation's list only; callers put units on and take them off the map themselves. */
	public Vector<MovableUnit> getUnits() {
		return units;
	}

	public void addUnit(MovableUnit u) {
		// There is no duplicate check, as with towns.
		units.add(u);
	}

	public void removeUnit(MovableUnit u) {
		units.remove(u);
	}

	/** Summed health of the units. */
	public int getStrength() {
		// Example: units with health 10 and 6 give 16; no units give 0.
		int strength = 0;
		for (MovableUnit u : units) {
			strength += u.getHealth();
		}
		return strength;
	}

	public FogMap getFogMap() {
		return fogMap;
	}

	public AiTurn getController() {
		return controller;
	}

	/** null makes the nation human. */
	public void setAi(AiTurn controller) {
		this.controller = controller;
	}

	/** Filled by the scenario; an empty set is never a victory. */
	public ConditionSet getVictoryConditions() {
		return victoryConditions;
	}
}
