package com.evranex.game.ai.control.strategy;

/**
 * Decision policy of an AI controller. No members are used yet.
 */
public final class AiStrategy {
}
