/*
 * Converts between map space and screen pixels for the hex map view. Zoom, pan and the pixel
 * offset are kept in step: zoomTo, moveToTile and clampTo change the pan and then refresh the
 * offset through updateOffset, while moveTo starts from the offset and derives the pan. setLimits
 * must set the zoom range before any zooming, because both limits start at 0 and clampZoom pins
 * every zoom to 0 until then.
 */
package com.evranex.engine.ui;

import android.graphics.PointF;

import com.evranex.glfont.GLFont;

/**
 * Screen size, zoom and scroll position of the map view. zoom is pixels per map unit, and the map
 * is drawn at screen = (map + pan) × zoom with y up. viewOffset holds the same scroll in Android
 * pixels with y down: offset (0,0) puts the top-left corner of the map at the top-left corner of
 * the screen, and a finger moving right or down moves the map with it.
 */
public abstract class Viewport {
	/**
	 * Font pixels per map unit for the chosen font size, e.g. 100 for the large font. GLFont sets
	 * both when it is built; fontUnitScaled is 80% of fontUnit.
	 */
	public static float fontUnit = 100f;
	public static float fontUnitScaled = 80f;

	/** Column pitch and row height of the hex grid in map units; odd columns sit half a row lower. */
	private static final float COLUMN_WIDTH = 0.751f;
	private static final float ROW_HEIGHT = 0.826f;
	private static final float HALF_ROW = 0.413f;
	/** Width of one hex, so the map is (columns - 1) × 0.751 + 1.002 wide. */
	private static final float HEX_WIDTH = 1.002f;

	public GLFont font;

	protected float zoom = 1f;
	protected float panX, panY;
	protected PointF viewOffset = new PointF();
	/**
	 * Font pixels per map unit for town labels and move counters. A label drawn at 1/cityLabelScale
	 * grows and shrinks with the map, e.g. at its native size when zoom equals fontUnit.
	 */
	protected float cityLabelScale = fontUnit;
	protected float unitScale = fontUnitScaled;

	private int width, height;
	private float minZoom, maxZoom;

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Width over height, e.g. 1.778 for 16:9. A widget w wide and w × aspect tall is square on
	 * screen.
	 */
	public final float getAspectRatio() {
		return (float) width / height;
	}

	/**
	 * Sets the zoom range and pulls the current zoom into it. The font is built before this runs,
	 * so the label scales follow its size from here on.
	 */
	public final void setLimits(float min, float max) {
		minZoom = min;
		maxZoom = max;
		zoom = clampZoom(zoom);
		cityLabelScale = fontUnit;
		unitScale = fontUnitScaled;
	}

	public final float getZoomScale() {
		return zoom;
	}

	/**
	 * Zooms to z, limited to the zoom range, and keeps the map point at the screen centre where it
	 * is. A zoom of 0 (a missing saved value) becomes the smallest zoom.
	 */
	public final void zoomTo(float z, int rows) {
		// This is the map point at the screen centre, found by solving screen = (map + pan) × zoom
		// for map.
		float centerX = width / 2f / zoom - panX;
		float centerY = height / 2f / zoom - panY;
		zoom = clampZoom(z);
		// Solving the same equation for pan with the new zoom keeps that point centred. For
		// example, with width 800, panX 0 and zoom going from 1 to 2, the centre is 400 and the
		// new panX is 200 − 400 = −200.
		panX = width / 2f / zoom - centerX;
		panY = height / 2f / zoom - centerY;
		updateOffset(rows);
	}

	/**
	 * Scrolls to the given offset in Android pixels. Nothing is clamped here; clampTo does that.
	 */
	public final void moveTo(float x, float y, int rows) {
		viewOffset.set(x, y);
		panX = viewOffset.x / zoom;
		// Inverse of updateOffset: the y flip and the rows × ROW_HEIGHT shift turn a top-left
		// Android offset into a bottom-up map pan.
		panY = (height - viewOffset.y) / zoom - rows * ROW_HEIGHT;
	}

	/**
	 * Returns a copy of the scroll offset in Android pixels, as moveTo takes it.
	 */
	public final PointF getScrollPosition() {
		return new PointF(viewOffset.x, viewOffset.y);
	}

	/**
	 * Centres the tile on screen, without clamping. Row 0 is the top row of the map.
	 */
	public final void moveToTile(int col, int row, int rows) {
		float tileX = col * COLUMN_WIDTH + HEX_WIDTH / 2f;
		// Rows are flipped so that row 0 is at the top, odd columns drop half a row, and the final
		// HALF_ROW moves to the hex centre. For example, with 10 rows, column 0 and row 9 give
		// tileY 0.413.
		float tileY = (rows - row - 1) * ROW_HEIGHT - (col % 2 == 0 ? 0f : HALF_ROW) + HALF_ROW;
		panX = width / 2f / zoom - tileX;
		panY = height / 2f / zoom - tileY;
		updateOffset(rows);
	}

	/**
	 * Keeps the map covering the screen; a map smaller than the screen in one direction is
	 * centred in that direction. Returns whether the scroll had to change.
	 */
	public final boolean clampTo(int cols, int rows) {
		float viewW = width / zoom;
		float viewH = height / zoom;
		float mapW = (cols - 1) * COLUMN_WIDTH + HEX_WIDTH;
		// The map reaches from the lower half row of the last odd column up to the top of row 0.
		float top = rows * ROW_HEIGHT;
		float bottom = -HALF_ROW;
		float x = panX, y = panY;
		// A map narrower than the view is centred. Otherwise the pan stays between 0 (left edge at
		// the screen's left) and viewW − mapW (right edge at the screen's right).
		if (mapW < viewW) {
			x = (viewW - mapW) / 2f;
		} else if (x > 0f) {
			x = 0f;
		} else if (x < viewW - mapW) {
			x = viewW - mapW;
		}
		// The same rule applies to height, with the map spanning bottom to top in map units, so
		// the pan's y runs from viewH − top up to −bottom.
		if (top - bottom < viewH) {
			y = viewH / 2f - (top + bottom) / 2f;
		} else if (y > -bottom) {
			y = -bottom;
		} else if (y < viewH - top) {
			y = viewH - top;
		}
		// Exact float comparison is enough here, because x and y are copies of the pan unless a
		// branch replaced them.
		boolean clamped = x != panX || y != panY;
		if (clamped) {
			panX = x;
			panY = y;
			updateOffset(rows);
		}
		return clamped;
	}

	/**
	 * Called when a finger goes down on the map in drag mode. The view keeps no gesture state of
	 * its own, so there is nothing to do.
	 */
	public static void onDragStarted() {
	}

	private float clampZoom(float z) {
		if (z < minZoom) {
			return minZoom;
		}
		if (z > maxZoom) {
			return maxZoom;
		}
		return z;
	}

	/**
	 * Derives viewOffset from the pan; moveTo does the reverse.
	 */
	private void updateOffset(int rows) {
		viewOffset.set(panX * zoom, height - (panY + rows * ROW_HEIGHT) * zoom);
	}
}
