/*
 * Base for a screen area that holds widgets and converts between screen pixels and its own
 * coordinates. Width and height are fractions of the viewport, and offsets of half the leftover
 * space centre the area. draw, handleTouch and handleClick use the same translate-and-scale, and
 * children are hit-tested from the last added to the first. setRenderer must be called before
 * drawing or handling input, since those read the renderer's size.
 */
package com.evranex.ui.layout;

import com.evranex.engine.ui.Viewport;
import com.evranex.ui.widget.Widget;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public abstract class Container {
	
	public static float unitScale = 1f;
	public static float defaultScale = 1f;
	
	protected Viewport renderer = null;
	Vector<Widget> children;
	float width, height;
	public float scale = defaultScale;
	float offsetX, offsetY;
	
	public Container(float width, float height) {
		this.children = new Vector<Widget>();
		this.width = width;
		this.height = height;
		// Centres the area: a width of 0.8 gives offsetX 0.1, leaving 0.1 of the screen on each
		// side.
		this.offsetX = (1 - width) / 2;
		this.offsetY = (1 - height) / 2;
	}
	
	public void setRenderer(Viewport renderer) {
		this.renderer = renderer;
	}
	
	public void draw(GL10 gl) {
		float w = renderer.getWidth();
		float h = renderer.getHeight();
		// Translate, then scale; both are undone in reverse order at the end so the caller's
		// matrix is restored up to float rounding.
		gl.glTranslatef(offsetX * w, offsetY * h, 0);
		gl.glScalef(this.width, this.height, 1f);
		// Locked against children being added or cleared during the draw.
		synchronized (this.children) {
			Enumeration<Widget> e = this.children.elements();
			while (e.hasMoreElements()) {
				Widget c = e.nextElement();
				c.draw(gl, renderer);
			}
		}
		gl.glScalef(1/this.width, 1/this.height, 1f);
		gl.glTranslatef(-offsetX * w, -offsetY * h, 0);
	}
	
	public final boolean handleTouch(float x, float y) {
		float w = renderer.getWidth(), h = renderer.getHeight();
		// convert screen coordinates into the container's space
		x =  (x - offsetX * w) / width;
		y =  (y -  offsetY * h) / height;
		// topmost widgets are checked first
		for (int i = children.size()-1; i >= 0; i--) {
			Widget widget = children.get(i);
			if (widget.isInside(x / w, y / h)) {
				// The drag position passed on is relative to the widget's x and y.
				widget.onDrag(x / w - widget.getX(), y / h - widget.getY());
				return true;
			}
		}
		return false;
	}
	
	public boolean handleClick(float x, float y) {
		float w = renderer.getWidth(), h = renderer.getHeight();
		x =  (x - offsetX * w) / width;
		y =  (y -  offsetY * h) / height;
		for (int i = children.size()-1; i >= 0; i--) {
			Widget widget = children.get(i);
			// Clicks use containsPoint, which TextWidget always refuses, while touches use
			// isInside.
			if (widget.containsPoint(x / w, y / h)) {
				widget.onRelease();
				return true;
			}
		}
		return false;
	}
	
	public final void addChild(Widget widget) {
		addChildWithRescale(widget, true);
	}
	
	public final void addChildWithRescale(Widget widget, boolean rescale) {
		synchronized (this.children) {
			if (rescale) {
				widget.rescale(scale, renderer);
			}
			this.children.add(widget);
		}
	}
	
	public final void addChildAtOffset(Widget widget, float yOffset) {
		synchronized (this.children) {
			widget.setX(widget.getX() + 0.0f);
			// The offset is added before rescale, so it is scaled together with the widget.
			widget.setY(widget.getY() + yOffset);
			widget.rescale(scale, renderer);
			this.children.add(widget);
		}
	}
	
	public final void clearChildren() {
		synchronized (this.children) {
			this.children.clear();
		}
	}
}
