/*
 * Draws a panel background that never accepts a touch, choosing its texture by the panel's shape
 * on screen. It also provides the textured-quad helper that Button and Flag draw through.
 * Positions and sizes are fractions of the viewport and become pixels only at draw time.
 */
package com.evranex.view.widget;

import com.evranex.engine.ui.Viewport;
import com.evranex.ui.widget.Widget;
import com.evranex.view.MapRenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Panel background. It never takes clicks, so a tap on the bare panel reaches the screen behind
 * it (the main menu returns to the title then).
 */
public final class Backdrop extends Widget {

    public Backdrop(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    /**
     * Wide strips (at least 2.5 times as wide as tall on screen, like the status box) use the
     * 512x128 panel texture, everything else the 512x512 one.
     */
    @Override
    public void draw(GL10 gl, Viewport renderer) {
        if (!isVisible()) {
            return;
        }
        // The aspect is measured in pixels, not in fractions: a 0.5 x 0.1 panel on a 1280x720
        // screen gives 640 / 72, about 8.9, so the wide texture is used.
        float pixelAspect = width * renderer.getWidth() / (height * renderer.getHeight());
        gl.glColor4f(1f, 1f, 1f, 1f);
        drawTexture(gl, renderer, MapRenderer.textureIds[pixelAspect >= 2.5f ? 225 : 224], x, y, width, height);
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return false;
    }

    /**
     * Draws the whole texture upright over a rectangle given in fractions of the viewport, tinted
     * by the current GL colour. Blending is the caller's.
     */
    static void drawTexture(GL10 gl, Viewport renderer, int textureId, float x, float y, float width, float height) {
        gl.glPushMatrix();
        gl.glTranslatef(x * renderer.getWidth(), y * renderer.getHeight(), 0f);
        // The quad vertices are scaled by the pixel size after moving to the pixel origin. The
        // push and pop around these calls leave the caller's matrix as it was.
        gl.glScalef(width * renderer.getWidth(), height * renderer.getHeight(), 1f);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glVertexPointer(3, GL10.GL_FIXED, 0, MapRenderer.quadVertices);
        gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, MapRenderer.markerTexCoords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }
}
