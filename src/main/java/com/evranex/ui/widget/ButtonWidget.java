package com.evranex.ui.widget;

import com.evranex.engine.ui.Viewport;

public final class ButtonWidget extends TextWidget {

	public ButtonWidget(float y, float height, String text) {
		// The x position and width are fixed, so the right edge sits at 0.98.
		super(0.58f, y, 0.4f, height, text);
	}
	
	/**
	 * Aligns the text to the right edge of the widget.
	 */
	@Override
	public final void layout(Viewport renderer) {
		float textWidth = renderer.font.measureWidth(text);
		textWidth /= renderer.getWidth();
		// The right edge of the text meets the right edge of the widget; no fallback text is
		// tried.
		textOffset = width - textWidth + x;
		layoutDone = true;
	}
}
