/*
 * Widget that draws one line of text with the viewport's font and lays it out lazily on its first
 * visible draw. layout measures the text as a fraction of screen width, swaps in the fallback text
 * when the text is wider than the widget, and places the text either centred or at the widget's
 * left edge. draw converts that offset and the widget's y into pixels. It never accepts clicks.
 */
package com.evranex.ui.widget;

import com.evranex.engine.ui.Viewport;

import javax.microedition.khronos.opengles.GL10;

public class TextWidget extends Widget {
	public static float defaultFontScale = 0.15f;
	public static float smallFontScale = 0.08f;
	/**
	 * Horizontal centring; only the protected constructor sets it.
	 */
	boolean centered = false;
	boolean centeredVertically = false;
	String text;
	String fallbackText;
	/**
	 * Text x position as a fraction of screen width, set by the constructors, layout and rescale.
	 */
	float textOffset;
	boolean layoutDone = false;

	protected TextWidget(float x, float y, float width, float height, String text, String fallbackText) {
		super(x, y, width, height);
		this.text = text;
		this.fallbackText = fallbackText;
		this.centered = true;
	}
	
	/**
	 * Left-aligned at x and vertically centred, with the text serving as its own fallback.
	 */
	public TextWidget(float x, float y, float width, float height, String text) {
		super(x, y, width, height);
		this.textOffset = x;
		this.text = text;
		this.fallbackText = text;
		this.centeredVertically = true;
	}
	
	/**
	 * Uses a fixed left margin of 0.06 of the screen width.
	 */
	public TextWidget(float y, float width, float height, String text, String fallbackText) {
		super(0.06f, y, width, height);
		this.textOffset = 0.06f;
		this.text = text;
		this.fallbackText = fallbackText;
		this.centeredVertically = true;
	}
	
	@Override
	public void draw(GL10 gl, Viewport renderer) {
		if (!isVisible()) {
			return;
		}
		gl.glColor4f(1f, 1f, 1f, 1f);
		if (!layoutDone) {
			layout(renderer);
		}
		int screenHeight = renderer.getHeight();
		int yOffset = 0;
		if (centeredVertically) {
			// Half the pixel gap between the widget height and the font line height: height 0.1 on
			// an 800-pixel screen is 80 pixels, and subtracting a 30-pixel line leaves 50, which
			// halves to 25.
			yOffset = (int)(height * screenHeight) - renderer.font.getLineHeight();
			yOffset /= 2;
		}
		gl.glEnable(GL10.GL_TEXTURE_2D);
		renderer.font.drawStringAt(gl, text, 
				(int)(renderer.getWidth() * textOffset), 
				(int)(yOffset + screenHeight * this.y));
	}
	
	public void layout(Viewport renderer) {
		float textWidth = renderer.font.measureWidth(text);
		textWidth /= renderer.getWidth();
		// use the fallback text if the text does not fit
		if (textWidth > width) {
			// The fallback replaces text permanently and is used even when it is also too wide.
			text = fallbackText;
			textWidth = (float) renderer.font.measureWidth(text) / renderer.getWidth();
		}
		if (centered) {
			// Example: x 0.2, width 0.6 and text 0.2 wide give an offset of 0.2 + 0.2 = 0.4.
			textOffset = this.x + (width - textWidth) / 2;
		}
		else {
			textOffset = this.x;
		}
		layoutDone = true;
	}
	
	public final float getTextOffset() {
		return this.textOffset;
	}

	@Override
	public boolean containsPoint(float x, float y) {
		// Text is never a click target, so Container.handleClick moves on to the widgets added
		// before it.
		return false;
	}
	
	public final void setText(String text) {
		this.text = text;
	}
	
	public final void setFallbackText(String text) {
		this.fallbackText = text;
	}

	/**
	 * Centers the text vertically within the widget.
	 */
	public final void centerVertically() {
		this.centeredVertically = true;
	}
	
	@Override
	public void rescale(float scale, Viewport renderer) {
		super.rescale(scale, renderer);
		// Only the factor is applied to textOffset; if layout runs afterwards, it recomputes the
		// offset from the rescaled x.
		textOffset *= scale;
	}
	
}
