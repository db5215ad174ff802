/*
 * Starts a new game as a Runnable. It stores the campaign, scenario, multiplayer flag and
 * difficulty, and when run it resets the owning Game, loads the scenario, sets up players,
 * visibility and state, and then ends loading.
 */
package com.evranex.game;

import com.evranex.map.GameMap;
import com.evranex.scenario.ScenarioLoader;

/**
 * Sets up a new game and fades into it.
 */
final class GameStartTask implements Runnable {
	
	final Game owner;
	int campaign;
	int scenario;
	boolean multiplayer;
	int difficulty;
	
	
	public GameStartTask(Game owner, int campaign, int scenario,
			boolean multiplayer, int difficulty) {
		this.owner = owner;
		this.campaign = campaign;
		this.scenario = scenario;
		this.multiplayer = multiplayer;
		this.difficulty = difficulty;
	}
	
	@Override
	public final void run() {
		// Steps run in this order: the map reference is set before the scenario loader starts the
		// game, and players are initialized and visibility refreshed only after
		// Game.finishGameStart.
		owner.resetGame();
		owner.setCurrentEvent(null);
		ScenarioLoader sl = owner.getScenarioLoader();
		owner.map = GameMap.getInstance();
		sl.startGame(this.campaign, this.scenario
				, this.multiplayer, this.difficulty);
		Game.finishGameStart(owner);
		owner.initPlayers();
		owner.refreshVisibility();
		owner.setState(12);
		owner.finishLoading();
	}
}
