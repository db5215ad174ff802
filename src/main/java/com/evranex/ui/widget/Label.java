/*
 * Adds only constructors, both forwarding position, size and texts to TextWidget, the short one by
 * way of the long one.
 */
package com.evranex.ui.widget;

/**
 * Text is centred horizontally; the short constructor uses the text as its own fallback.
 */
public class Label extends TextWidget {

	public Label(float x, float y, float width, float height,
			String text, String fallbackText) {
		super(x, y, width, height, text, fallbackText);
	}
	
	public Label(float x, float y, float width, float height, String text) {
		this(x, y, width, height, text, text);
	}
	
}
