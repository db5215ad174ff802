/*
 * Base for a rectangle in screen-fraction coordinates that can be drawn, hit-tested and scaled
 * about the screen centre, with x and y as its minimum corner. Subclasses implement draw and may
 * override the empty onRelease and onDrag callbacks that Container invokes.
 */
package com.evranex.ui.widget;

import com.evranex.engine.ui.Viewport;

import javax.microedition.khronos.opengles.GL10;

public abstract class Widget {
	private boolean visible;
	protected float x, y;
	protected float width, height;
	
	public Widget(float x, float y, float width, float height) {
		this.visible = true;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public final float getX() {
		return x;
	}
	
	public final float getY() {
		return y;
	}
	
	public final void setX(float x) {
		this.x = x;
	}
	
	public final void setY(float y) {
		this.y = y;
	}
	
	public abstract void draw(GL10 gl, Viewport renderer);
	
	public boolean containsPoint(float x, float y) {
		// Half-open test: points on the x and y edges count as inside, points on x + width and y +
		// height do not.
		return x >= this.x && y >= this.y
			&& x < this.x + width && y < this.y + height;
	}
	
	public boolean isInside(float x, float y) {
		return x >= this.x && y >= this.y
			&& x < this.x + width && y < this.y + height;
	}
	
	public void onRelease() { };
	
	public void onDrag(float x, float y) { };
	
	/**
	 * Scales the widget around the center of the screen.
	 */
	public void rescale(float scale, Viewport renderer) {
		width *= scale;
		height *= scale;
		// Keeps the screen centre fixed: with scale 0.5, x 0 becomes 0.25 and x 1 becomes 0.75.
		x = x * scale + (1 - scale) / 2;
		y = y * scale + (1 - scale) / 2;
	}
	
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public final boolean isVisible() {
		return visible;
	}
	
}
