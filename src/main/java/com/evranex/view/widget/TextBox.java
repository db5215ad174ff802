/*
 * Holds text wrapped into lines by the viewport's GLFont, with each line prefixed by the colour
 * code active where it starts, and draws the lines from the top edge down. Wrapping happens in the
 * constructor and again in rescale, because the width can change there. Subclasses such as
 * CreditsPanel read the protected lines array directly.
 */
package com.evranex.view.widget;

import com.evranex.engine.ui.Viewport;
import com.evranex.glfont.GLFont;
import com.evranex.ui.widget.Widget;

import javax.microedition.khronos.opengles.GL10;

/**
 * Multi-line text wrapped at spaces to the widget's width; "\r" and "\n" start a new line. The
 * first line hangs from the top edge, and lines that do not fit the height are left out. It never
 * takes clicks.
 */
public class TextBox extends Widget {
    private final String text;
    private final String colorPrefix;
    protected String[] lines;

    public TextBox(float x, float y, float width, float height, String text, Viewport renderer) {
        this(x, y, width, height, text, renderer, "");
    }

    /**
     * Every line starts in the colour in effect where it begins: colorPrefix until the text sets
     * another. A line drawn without the ones above it then keeps its colour.
     */
    protected TextBox(float x, float y, float width, float height, String text, Viewport renderer,
            String colorPrefix) {
        super(x, y, width, height);
        this.text = text;
        this.colorPrefix = colorPrefix;
        wrap(renderer.font);
    }

    /**
     * Breaks the text into lines that fit the width; runs again whenever the width changes.
     */
    private void wrap(GLFont font) {
        lines = font.wrapText(text, width);
        String color = colorPrefix;
        // The colour carries from line to line and changes only where a line holds a complete
        // code. The unprefixed line is scanned, so a line without a code starts the next line in
        // its own starting colour.
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            lines[i] = color + line;
            // The last "$rgb" code of this line is the colour the next one starts in.
            int code = line.lastIndexOf('$');
            // A code is taken as '$' plus three characters, so a '$' too near the end is ignored.
            // In a 10-character line, a '$' at index 6 counts (6 + 4 = 10), but one at index 7
            // does not.
            if (code >= 0 && code + 4 <= line.length()) {
                color = line.substring(code, code + 4);
            }
        }
    }

    @Override
    public void rescale(float scale, Viewport renderer) {
        super.rescale(scale, renderer);
        wrap(renderer.font);
    }

    @Override
    public void draw(GL10 gl, Viewport renderer) {
        if (!isVisible()) {
            return;
        }
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // drawLines measures its start down from the top of the screen.
        renderer.font.drawLines(gl, lines, x * renderer.getWidth(),
                (1f - y - height) * renderer.getHeight(), (int) (height * renderer.getHeight()));
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return false;
    }
}
