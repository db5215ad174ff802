package com.evranex.game;

import com.evranex.map.GameMap;
import com.evranex.scenario.ScenarioLoader;

/**
 * Sets up a new game and fades into it.
 */
final class GameStartTask implements Runnable {
	
	final Game owner;
	int playerNation;
	int mapSize;
	boolean skipIntro;
	int turnLimit;
	
	
	public GameStartTask(Game owner, int playerNation, int mapSize,
			boolean skipIntro, int turnLimit) {
		this.owner = owner;
		this.playerNation = playerNation;
		this.mapSize = mapSize;
		this.skipIntro = skipIntro;
		this.turnLimit = turnLimit;
	}
	
	@Override
	public final void run() {
		owner.resetGame();
		owner.setCurrentEvent(null);
		ScenarioLoader sl = owner.getScenarioLoader();
		owner.map = GameMap.getInstance();
		sl.startGame(this.playerNation, this.mapSize
				, this.skipIntro, this.turnLimit);
		Game.finishGameStart(owner);
		owner.initPlayers();
		owner.refreshVisibility();
		owner.setState(12);
		owner.finishLoading();
	}
}
