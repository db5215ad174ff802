/*
 * Keeps the strategy from the latest setStrategy call, replacing any earlier one.
 */
package com.evranex.game.ai.control;

import com.evranex.game.ai.control.strategy.AiStrategy;

/**
 * Holds the strategy given by ScenarioLoader.attachController. The turn itself is played by AiTurn.
 */
public final class AiController {
	private AiStrategy strategy;

	public final void setStrategy(AiStrategy strategy) {
		this.strategy = strategy;
	}
}
