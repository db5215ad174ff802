/*
 * Draws a framed, tinted text button and passes its release to a ButtonListener. The menus set the
 * flags (selected, emphasized, enabled, pressed), and draw reads them only when it runs, so a
 * change shows on the next frame. The frame goes down first through Backdrop.drawTexture, then the
 * TextWidget draw adds the text, and a disabled button gets a dimming quad last. Re-layout is put
 * off until draw because layout needs the Viewport that only draw receives.
 */
package com.evranex.view.widget;

import com.evranex.engine.ui.Viewport;
import com.evranex.ui.widget.TextWidget;
import com.evranex.view.MapRenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Clickable framed text, centred both ways; the short text is shown when the text does not fit.
 * The look follows the flags: selected buttons are tinted green, emphasized ones gold, a pressed
 * one is darker, and a disabled one is shaded over. A disabled button still takes the click but
 * does not tell its listener.
 */
public final class Button extends TextWidget {
    /**
     * Button height as a fraction of the screen height. MapRenderer sets it to 1.5 / heightCm,
     * capped at 0.15, so a button is about 1.5 cm tall.
     */
    public static float defaultHeight = 0.15f;

    private ButtonListener listener;
    /**
     * A value a listener can read back through getData to tell buttons apart; the button itself
     * never reads it.
     */
    private Object data;
    private boolean enabled = true;
    private boolean selected;
    private boolean emphasized;
    private boolean pressed;
    /**
     * Set by refresh and cleared in draw once layout has run with the renderer at hand.
     */
    private boolean relayout;

    public Button(float x, float y, float width, float height, String text) {
        this(x, y, width, height, text, text);
    }

    public Button(float x, float y, float width, float height, String text, String shortText) {
        super(x, y, width, height, text, shortText);
        centerVertically();
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Persistent highlight for the chosen entry of a group.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Highlight that draws attention, such as the buy button or the current difficulty.
     */
    public void setEmphasized(boolean emphasized) {
        this.emphasized = emphasized;
    }

    /**
     * Shows the pressed look without telling the listener.
     */
    public void press() {
        this.pressed = true;
    }

    /**
     * Drops the pressed look; the selection is left as it is.
     */
    public void resetState() {
        this.pressed = false;
    }

    /**
     * Drops the pressed look and lays the text out again on the next draw, so changes made after
     * the first draw show.
     */
    public void refresh() {
        this.pressed = false;
        this.relayout = true;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    public void draw(GL10 gl, Viewport renderer) {
        if (!isVisible()) {
            return;
        }
        if (relayout) {
            layout(renderer);
            relayout = false;
        }
        // Selected overrides emphasized entirely because it sets all three channels. Pressed then
        // scales whatever results: an emphasized, pressed button is drawn at 0.7, 0.595, 0.28.
        float r = 1f, g = 1f, b = 1f;
        if (emphasized) {
            b = 0.4f;
            g = 0.85f;
        }
        if (selected) {
            r = 0.5f;
            g = 1f;
            b = 0.5f;
        }
        if (pressed) {
            r *= 0.7f;
            g *= 0.7f;
            b *= 0.7f;
        }
        gl.glColor4f(r, g, b, 1f);
        // Frames come in three shapes; the one nearest the button's shape on screen is used.
        float pixelAspect = width * renderer.getWidth() / (height * renderer.getHeight());
        // For example, a 0.3 x 0.15 button on 1280x720 is 384 / 108, about 3.6, so it uses slot
        // 226. A square button falls through to slot 228.
        int slot = pixelAspect >= 3f ? 226 : pixelAspect >= 1.5f ? 227 : 228;
        Backdrop.drawTexture(gl, renderer, MapRenderer.textureIds[slot], x, y, width, height);
        super.draw(gl, renderer);
        if (!enabled) {
            // A translucent black quad dims the frame and the text together.
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glColor4f(0f, 0f, 0f, 0.5f);
            gl.glPushMatrix();
            gl.glTranslatef(x * renderer.getWidth(), y * renderer.getHeight(), 0f);
            gl.glScalef(width * renderer.getWidth(), height * renderer.getHeight(), 1f);
            gl.glVertexPointer(3, GL10.GL_FIXED, 0, MapRenderer.quadVertices);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            gl.glPopMatrix();
            // Texturing goes back on and the colour back to white, so the next widget is not drawn
            // untextured or half dark.
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glColor4f(1f, 1f, 1f, 1f);
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return isVisible() && isInside(x, y);
    }

    /**
     * Shows the pressed look and tells the listener, if the button is enabled and has one.
     */
    @Override
    public void onRelease() {
        // The pressed flag stays unset here, so a tap on a disabled button leaves its look
        // unchanged.
        if (!enabled) {
            return;
        }
        // Nothing here clears pressed again; resetState or refresh must be called to drop the dark
        // look.
        pressed = true;
        if (listener != null) {
            listener.onButtonClick(this);
        }
    }
}
