/*
 * Draws one entry of MapRenderer.textureIds stretched over its rectangle and forwards a release to
 * a LinkListener. onRelease calls the listener without checking it. containsPoint accepts a touch
 * only when a listener is set and the flag is not a lock overlay.
 */
package com.evranex.view.widget;

import com.evranex.engine.ui.Viewport;
import com.evranex.ui.widget.Widget;
import com.evranex.view.MapRenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Picture of one texture slot (terrain, unit icon, logo or lock marker) stretched over the
 * rectangle. Only a flag with a listener takes clicks; the others let them through to what lies
 * beneath.
 */
public final class Flag extends Widget {
    private final int textureSlot;
    private LinkListener listener;
    private boolean locked;

    public Flag(float x, float y, float width, float height, int textureSlot) {
        super(x, y, width, height);
        this.textureSlot = textureSlot;
    }

    public void setListener(LinkListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the flag as a lock overlay. It never takes clicks, so the icon beneath it still
     * responds.
     */
    public void setLocked() {
        this.locked = true;
    }

    @Override
    public void draw(GL10 gl, Viewport renderer) {
        if (!isVisible()) {
            return;
        }
        // The colour is set to white so the texture is drawn untinted, whatever colour an earlier
        // widget left behind.
        gl.glColor4f(1f, 1f, 1f, 1f);
        Backdrop.drawTexture(gl, renderer, MapRenderer.textureIds[textureSlot], x, y, width, height);
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return listener != null && !locked && isVisible() && isInside(x, y);
    }

    @Override
    public void onRelease() {
        listener.onLinkClick(this);
    }
}
