/*
 * Wraps one report text, fixed at construction and handed back unchanged by getText.
 */
package com.evranex.game;

/**
 * The text of the report screen (state 12): the scenario's introduction at the start of a game,
 * later a human nation's news.
 */
public final class Report {
	private final String text;

	public Report(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
