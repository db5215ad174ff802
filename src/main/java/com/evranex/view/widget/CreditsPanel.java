/*
 * Shows a window of the wrapped lines starting at firstLine and pages it by taps, while never
 * consuming a touch. containsPoint records whether the press landed on the panel. onDrag acts only
 * when that flag is set and clears it, so each press can turn at most one page.
 */
package com.evranex.view.widget;

import com.evranex.engine.ui.Viewport;

import javax.microedition.khronos.opengles.GL10;

/**
 * Text box for text longer than its height, such as the credits, the tutorial pages and the
 * report. Clicks pass through, but a tap pressed and released on the upper half pages back and one
 * on the lower half pages on. colorPrefix is the colour the text starts in.
 */
public final class CreditsPanel extends TextBox {
    private int firstLine = 0;
    /**
     * Lines that fit the height, measured at the last draw; one page of scrolling.
     */
    private int visibleLines = 1;
    /**
     * Whether the finger went down on the panel. The release of a press that opened the page, such
     * as the About button's, must not page it.
     */
    private boolean pressed;

    public CreditsPanel(float x, float y, float width, float height, String text, Viewport renderer,
            String colorPrefix) {
        super(x, y, width, height, text, renderer, colorPrefix);
    }

    @Override
    public void draw(GL10 gl, Viewport renderer) {
        if (!isVisible()) {
            return;
        }
        int heightPx = (int) (height * renderer.getHeight());
        // At least one line, so paging still moves when the panel is shorter than a line. For
        // example, 300 px over 40 px lines gives 7.
        visibleLines = Math.max(1, heightPx / renderer.font.getLineHeight());
        gl.glEnable(GL10.GL_TEXTURE_2D);
        renderer.font.drawLinesClipped(gl, lines, x * renderer.getWidth(),
                (1f - y - height) * renderer.getHeight(), firstLine, heightPx);
    }

    /**
     * Notes whether the press is on the panel; the click still passes through.
     */
    @Override
    public boolean containsPoint(float x, float y) {
        pressed = isVisible() && isInside(x, y);
        return false;
    }

    /**
     * Pages by one height, back on the upper half and on on the lower half, never past the ends.
     * y is measured up from the bottom edge.
     */
    @Override
    public void onDrag(float x, float y) {
        if (!pressed) {
            return;
        }
        pressed = false;
        if (y >= height / 2f) {
            firstLine -= visibleLines;
        } else {
            firstLine += visibleLines;
        }
        // With 20 lines and 7 visible, the last page starts at 13. firstLine is clamped into
        // 0..13, so paging on from 10 stops at 13, and paging back from 3 stops at 0.
        int lastPage = Math.max(0, lines.length - visibleLines);
        firstLine = Math.max(0, Math.min(firstLine, lastPage));
    }
}
