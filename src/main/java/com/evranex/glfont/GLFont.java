/*
 * Renders bitmap text in OpenGL ES 1.x by drawing the cells for character codes 32 to 255 into a
 * 16 by 16 texture atlas, then drawing each character as one textured quad. The constructor picks
 * one of four size presets from display density and screen width, configures two paints, builds
 * the shared quad and the atlas, and must finish before any draw call. Glyph widths trimmed from
 * the atlas pixels drive the pen advance in every draw method and the measuring in measureWidth
 * and wrapText. Text may embed '$' plus three digits to switch the GL colour; every routine
 * consumes these without advancing.
 */
package com.evranex.glfont;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evranex.engine.gl.TextureLoader;
import com.evranex.engine.ui.Viewport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Each instance owns one atlas texture and its per-code tables; all of them are fixed at
 * construction except the stored view size.
 */
public final class GLFont {
    /**
     * White fill and black shadow paints share typeface, size and anti-aliasing, and buildAtlas
     * draws every glyph with both.
     */
    public Paint fillPaint, shadowPaint;
    /**
     * Set by configureSize and read afterwards when the paints are built.
     */
    boolean antiAlias;
    public boolean enabled = true;
    /**
     * Read only inside configureSize during construction, so setting it after construction has no
     * effect; it decides whether preset 4 queries the GL texture limit.
     */
    public boolean allowLargeAtlas = true;
    /**
     * Static, so each new instance overwrites the value seen by all instances; the constructor
     * loads the typeface from its own parameter.
     */
    private static String assetPath;
    Typeface tf;
    /**
     * Pen advance in pixels per character code, indexed directly by char value, so only chars
     * below 256 can be drawn or measured.
     */
    private int[] glyphWidths = new int[256];
    private IntBuffer[] glyphUvBuffers = new IntBuffer[256];
    /**
     * One quad shared by every glyph; drawing moves it with glTranslatef instead of rebuilding
     * vertices.
     */
    private IntBuffer vertexBuffer;
    private int textureId;
    /**
     * cellWidth and cellHeight are the on-screen quad size and the pixel region sampled from each
     * atlas cell; baseline is how far above the cell bottom text is drawn.
     */
    private int cellWidth, cellHeight, baseline;
    /**
     * Size of one glyph cell in the atlas bitmap, which holds 16 cells in each direction.
     */
    private int atlasCellWidth, atlasCellHeight;
    private float textSize;
    /**
     * Added to every trimmed width: -1 tightens the small preset, 0 elsewhere.
     */
    private int glyphSpacing;
    /**
     * Read by wrapText for the wrap limit and by drawLinesClipped to flip y.
     */
    private int screenWidth, screenHeight;

    /**
     * Needs a current GL context, since it queries GL limits and uploads the atlas through gl.
     * configureSize runs first because the paints, the quad and the atlas all read the sizes it
     * sets.
     */
    public GLFont(GL10 gl, Context ctx, DisplayMetrics metrics, int screenWidth, int screenHeight, String assetPath) {
        GLFont.assetPath = assetPath;
        setViewSize(screenWidth, screenHeight);
        // For example, densityDpi 240 at 480 px wide takes the DENSITY_HIGH case, 400 <= w < 600,
        // giving preset 3.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                if (screenWidth < 400) {
                    Log.d("GLFont", "DENSITY_LOW and <400px w ... setting SMALL font");
                    configureSize(1, gl);
                } else {
                    Log.d("GLFont", "DENSITY_LOW and >=400px w ... setting MEDIUM font");
                    configureSize(2, gl);
                }
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                if (screenWidth < 400) {
                    Log.d("GLFont", "DENSITY_MEDIUM and w<400");
                    configureSize(1, gl);
                } else if (screenWidth < 600) {
                    Log.d("GLFont", "DENSITY_MEDIUM and 400<=w<600");
                    configureSize(2, gl);
                } else {
                    Log.d("GLFont", "DENSITY_MEDIUM and w>=600");
                    configureSize(3, gl);
                }
                break;
            // High and extra-high densities map widths to presets identically.
            case DisplayMetrics.DENSITY_HIGH:
                if (screenWidth<400) {
                    Log.d("GLFont", "DENSITY_HIGH and w<400");
                    configureSize(2, gl);
                } else if (screenWidth<600) {
                    Log.d("GLFont", "DENSITY_HIGH and w<600");
                    configureSize(3, gl);
                } else {
                    Log.d("GLFont", "DENSITY_HIGH and w>=600");
                    configureSize(4, gl);
                }
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                if (screenWidth<400) {
                    Log.d("GLFont", "DENSITY_XHIGH and w<400");
                    configureSize(2, gl);
                } else if (screenWidth<600) {
                    Log.d("GLFont", "DENSITY_XHIGH and w<600");
                    configureSize(3, gl);
                } else {
                    Log.d("GLFont", "DENSITY_XHIGH and w>=600");
                    configureSize(4, gl);
                }
                break;
            // Other densityDpi values fall into three ranges; for example, 213 with a 720 px width
            // is >= 200 and >= 600, giving preset 4.
            default:
                if (metrics.densityDpi<140) {
                    if (screenWidth<400) {
                        Log.d("GLFont", "densityDpi < 140 and w<400");
                        configureSize(1, gl);
                    } else {
                        Log.d("GLFont", "densityDpi < 140 and w>=400");
                        configureSize(2, gl);
                    }
                } else if (metrics.densityDpi<200) {
                    if (screenWidth<400) {
                        Log.d("GLFont", "140<=densityDpi<200 w<400");
                        configureSize(1, gl);
                    } else if (screenWidth<600) {
                        Log.d("GLFont", "140<=densityDpi<200 400<=w<600");
                        configureSize(2, gl);
                    } else {
                        Log.d("GLFont", "140<=densityDpi<200 w>=600");
                        configureSize(3, gl);
                    }
                } else {
                    if (screenWidth<400) {
                        Log.d("GLFont", "densityDpi>=200 w<400");
                        configureSize(2, gl);
                    } else if (screenWidth<600) {
                        Log.d("GLFont", "densityDpi>=200 400<=w<600");
                        configureSize(3, gl);
                    } else {
                        Log.d("GLFont", "densityDpi>=200 w>=600");
                        configureSize(4, gl);
                    }
                }
                break;
        }

        tf = Typeface.createFromAsset(ctx.getAssets(), assetPath);
        fillPaint = new Paint();
        fillPaint.setTypeface(tf);
        fillPaint.setTextSize(textSize);
        fillPaint.setSubpixelText(true);
        fillPaint.setAntiAlias(antiAlias);
        fillPaint.setColor(0xFFFFFFFF);

        shadowPaint = new Paint();
        shadowPaint.setTypeface(tf);
        shadowPaint.setTextSize(textSize);
        shadowPaint.setSubpixelText(true);
        shadowPaint.setAntiAlias(antiAlias);
        shadowPaint.setColor(0xFF000000);

        // glyph quad corners (x, y, z) in 16.16 fixed point
        int vertices[] = new int[4 * 3];
        // Corner order (0,0), (w,0), (0,h), (w,h) suits GL_TRIANGLE_STRIP and matches each glyph's
        // texture coordinate order; with cellWidth 32, 32 << 16 = 2097152 encodes x = 32.0, and
        // every z is 1.0.
        vertices[0] = 0;
        vertices[1] = 0;
        vertices[2] = 1 * (1 << 16);
        vertices[3] = cellWidth * (1 << 16);
        vertices[4] = 0;
        vertices[5] = 1 * (1 << 16);
        vertices[6] = 0;
        vertices[7] = cellHeight * (1 << 16);
        vertices[8] = 1 * (1 << 16);
        vertices[9] = cellWidth * (1 << 16);
        vertices[10] = cellHeight * (1 << 16);
        vertices[11] = 1 * (1 << 16);

        // A direct buffer in native byte order lets GL read the ints as stored; position 0 makes
        // it start at the first corner.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asIntBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);

        // Built last because it needs the paints and cell sizes set above.
        textureId = buildAtlas(gl);
    }

    // fontSize: 1 = small, 2 = medium, 3 = large, 4 = extra large
    private void configureSize(int fontSize, GL10 gl) {
        // Every preset except large-atlas preset 4 keeps 32 pixel atlas cells, giving a 512 by 512
        // bitmap. A fontSize outside 1 to 4 matches no case and changes nothing but the two lines
        // around the switch.
        atlasCellWidth = 32;
        atlasCellHeight = 32;
        switch (fontSize) {
            case 1:
                cellWidth = 32;
                cellHeight = 15;
                textSize = 13.0f;
                baseline = 3;
                antiAlias = true;
                glyphSpacing = -1;
                // Viewport.fontUnit is a static read outside this class; larger presets store
                // larger units.
                Viewport.fontUnit = 50.0f;
                Log.d("GLFont", "Using SMALL font");
                break;
            case 2:
                cellWidth = 32;
                cellHeight = 20;
                textSize = 17.0f;
                baseline = 4;
                glyphSpacing = 0;
                antiAlias = true;
                Viewport.fontUnit = 75.0f;
                Log.d("GLFont", "Using MEDIUM font");
                break;
            case 3:
                cellWidth = 32;
                cellHeight = 24;
                textSize = 21.0f;
                baseline = 6;
                glyphSpacing = 0;
                antiAlias = true;
                Viewport.fontUnit = 100.0f;
                Log.d("GLFont", "Using LARGE font");
                break;
            case 4:
                // 64 pixel cells are used only when GL reports a maximum texture size of at least
                // 1024, because 16 cells of 64 make a 1024 pixel square; otherwise the preset
                // falls back to 32 pixel cells and smaller text.
                boolean largeAtlasSupported = false;
                if (allowLargeAtlas) {
                    int openGlTextureResolutions[] = new int[1];
                    gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, openGlTextureResolutions, 0);
                    Log.d("GLFont", "Max GL texture size: " + openGlTextureResolutions[0]);
                    if (openGlTextureResolutions[0] >= 1024) {
                        Log.d("GLFont", "Large font atlas can be used for hdpi/xhdpi screens");
                        largeAtlasSupported = true;
                    } else {
                        Log.d("GLFont", "Large font atlas can NOT be used for hdpi/xhdpi screens :-(");
                        largeAtlasSupported = false;
                    }
                }
                if (largeAtlasSupported) {
                    // 48 of each 64 pixel cell are sampled in each direction, so texture
                    // coordinates span three quarters of a cell.
                    cellWidth = 48;
                    cellHeight = 48;
                    textSize = 33.0f;
                    baseline = 9;
                    glyphSpacing = 0;
                    atlasCellWidth = 64;
                    atlasCellHeight = 64;
                    Viewport.fontUnit = 150.0f;
                } else {
                    cellWidth = 32;
                    cellHeight = 32;
                    textSize = 25.0f;
                    baseline = 7;
                    glyphSpacing = 0;
                    Viewport.fontUnit = 125.0f;
                }
                antiAlias = true;
                Log.d("GLFont", "Using EXTRA LARGE font");
                break;
        }
        // Derived for whichever preset ran; the medium preset gives 75 * 0.8 = 60.
        Viewport.fontUnitScaled = Viewport.fontUnit * 0.8f;
    }

    /**
     * Updates only the size used for wrapping and line placement; glyph size and atlas stay as
     * chosen at construction.
     */
    public final void setViewSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    /**
     * Draws glyphs into a bitmap, derives per-code widths and texture coordinates from its pixels,
     * then hands it to TextureLoader and returns the id every draw call binds.
     */
    private int buildAtlas(GL10 gl) {
        Bitmap bmp = Bitmap.createBitmap(16 * atlasCellWidth, 16 * atlasCellHeight, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0x00000000);
        Canvas txtCanvas = new Canvas(bmp);

        // Rows 0 and 1 (codes 0 to 31) stay empty; j covers rows 2 to 15, so c = 16 * (j + 2) + i
        // is the code whose cell sits at column i, row j + 2.
        for (int j = 0; j < 14; j++) {
            for (int i = 0; i < 16; i++) {
                char c = (char) (16 * (j + 2) + i);
                int xoffset = 0;
                if (c == '+') {
                    xoffset = 5;
                }
                // The '{' cell holds a heart and the '}' cell holds '>', so text uses those
                // characters to show them.
                if (c == '{') {
                    c = '\u2665';
                }
                if (c == '}') {
                    c = '>';
                }
                // The baseline y = (j + 3) * atlasCellHeight - baseline lies baseline pixels above
                // the bottom of row j + 2; for 'A' (65: j = 2, i = 1) with 32 pixel cells and
                // baseline 4, the fill lands at x = 33, y = 156. The shadow is one pixel lower,
                // and each pass is drawn twice one pixel apart to thicken strokes, with the fill
                // last so it covers the shadow.
                txtCanvas.drawText("" + c, i * atlasCellWidth + xoffset + 1, (j + 1 + 2) * atlasCellHeight - baseline + 1, shadowPaint);
                txtCanvas.drawText("" + c, i * atlasCellWidth + xoffset + 1 + 1, (j + 1 + 2) * atlasCellHeight - baseline + 1, shadowPaint);
                txtCanvas.drawText("" + c, i * atlasCellWidth + xoffset + 1, (j + 1 + 2) * atlasCellHeight - baseline, fillPaint);
                txtCanvas.drawText("" + c, i * atlasCellWidth + xoffset + 1 + 1, (j + 1 + 2) * atlasCellHeight - baseline, fillPaint);
            }
        }

        // vBottom to vTop is the last cellHeight of the cell's atlasCellHeight rows along v;
        // coordinates are 16.16 fixed point, where 4096 is one sixteenth of 1.0, or one cell. For
        // row 4 with cellHeight 20 in 32 pixel cells: vBottom = 4096 * (4 + 12/32) = 17920, vTop =
        // 20480.
        for (int row = 0; row < 16; row++) {
            int vBottom = (int) (4096.0f * (row + ((float) (atlasCellHeight - cellHeight) / atlasCellHeight)));
            int vTop = 4096 * (row + 1);
            for (int col = 0; col < 16; col++) {
                // Starts at the full cell width and drops to p for each empty column p while
                // scanning right to left, so the result is one past the rightmost inked column; a
                // blank cell ends at 1.
                glyphWidths[16 * row + col] = cellWidth;
                // trim empty columns from the right edge of the glyph
                for (int p = cellWidth - 1; p > 0; p--) {
                    boolean pixelFound = false;
                    for (int q = 0; q < atlasCellHeight; q++) {
                        int x = atlasCellWidth * col + p;
                        int y = atlasCellHeight * row + q;
                        // Only RGB is tested, so transparent and pure black shadow pixels count as
                        // empty and the width follows the white fill.
                        if ((bmp.getPixel(x, y) & 0x00FFFFFF) != 0) {
                            pixelFound = true;
                            break;
                        }
                    }
                    if (pixelFound) {
                        break;
                    }
                    glyphWidths[16 * row + col] = p;
                }
                // Applied after trimming, so a small-preset glyph trimmed to 9 advances 8.
                glyphWidths[16 * row + col] += glyphSpacing;
                int uLeft = 4096 * (col);
                // For example, 48 of 64 pixels in column 1 gives 4096 * 1.75 = 7168.
                int uRight = (int) (4096.0f * (col + ((float) cellWidth / atlasCellWidth)));
                // Corners follow the vertex order, so the quad's y = 0 edge takes vTop and its top
                // edge takes vBottom.
                int uvCoordinates[] = new int[4 * 2];
                //lb
                uvCoordinates[0] = uLeft;
                uvCoordinates[1] = vTop;
                //rb
                uvCoordinates[2] = uRight;
                uvCoordinates[3] = vTop;
                //lu
                uvCoordinates[4] = uLeft;
                uvCoordinates[5] = vBottom;
                //ru
                uvCoordinates[6] = uRight;
                uvCoordinates[7] = vBottom;

                // Each code gets its own direct, native-order buffer that draw calls pass straight
                // to glTexCoordPointer.
                ByteBuffer uvByteBuffer = ByteBuffer.allocateDirect(uvCoordinates.length * 4);
                uvByteBuffer.order(ByteOrder.nativeOrder());
                glyphUvBuffers[16 * row + col] = uvByteBuffer.asIntBuffer();
                glyphUvBuffers[16 * row + col].put(uvCoordinates);
                glyphUvBuffers[16 * row + col].position(0);
            }
        }
        // Set after the loop, which would otherwise trim the blank space cell to 1; textSize 17
        // gives (int) 6.3 = 6.
        glyphWidths[32] = (int) (textSize / 2.7f);
        return TextureLoader.loadTexture(gl, bmp);
    }

    /**
     * Draws at the current matrix origin in white until a '$' code changes colour, and returns the
     * summed advance at scale 1. Each '$' needs three following characters, read as character
     * minus '0', or charAt throws. A colour set this way remains after the pop, because GL colour
     * is not on the matrix stack.
     */
    public final int drawBuffer(GL10 gl, StringBuffer txt) {
        gl.glPushMatrix();
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glTranslatef(0.0f, 0.0f, 0.0f);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        // Vertex and texture-coordinate client arrays must already be enabled, since only their
        // pointers are set here.
        gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
        int width = 0;
        for (int i = 0; i < txt.length(); i++) {
            char c = txt.charAt(i);
            if (c == '$') {
                // Digit 9 gives 9 * 0.1111 = 0.9999, so "$900" is near-full red; i += 3 plus the
                // loop step skips all four characters.
                int r = (txt.charAt(i + 1)) - '0';
                int g = (txt.charAt(i + 2)) - '0';
                int b = (txt.charAt(i + 3)) - '0';
                gl.glColor4f(0.1111f * r, 0.1111f * g, 0.1111f * b, 1.0f);
                i += 3;
            } else {
                // Each glyph is drawn at the current origin, then the origin moves right by its
                // advance.
                gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, glyphUvBuffers[c]);
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
                int gw = glyphWidths[c];
                gl.glTranslatef(gw, 0.0f, 0.0f);
                width += gw;
            }
        }
        gl.glPopMatrix();
        return width;
    }

    /**
     * Works like drawBuffer, but scales first and resets to white only when asked, so a caller can
     * preset the colour. The width returned is unscaled: 40 at scale 1.5 spans 60 on screen.
     */
    public final int drawScaled(GL10 gl, String txt, float scale, boolean doResetColor) {
        gl.glPushMatrix();
        if (doResetColor) {
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        }
        // Scaling before the loop also scales each later glTranslatef advance.
        gl.glScalef(scale, scale, 1.0f);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
        int width = 0;
        for (int i = 0; i < txt.length(); i++) {
            char c = txt.charAt(i);
            if (c == '$') {
                int r = (txt.charAt(i + 1)) - '0';
                int g = (txt.charAt(i + 2)) - '0';
                int b = (txt.charAt(i + 3)) - '0';
                gl.glColor4f(0.1111f * r, 0.1111f * g, 0.1111f * b, 1.0f);
                i += 3;
            } else {
                gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, glyphUvBuffers[c]);
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
                int gw = glyphWidths[c];
                gl.glTranslatef(gw, 0.0f, 0.0f);
                width += gw;
            }
        }
        gl.glPopMatrix();
        return width;
    }

    /**
     * Greedy word wrap against screenWidth * widthRatio, breaking at spaces and at '\r' or '\n'.
     * Widths come from glyphWidths, and '$' codes stay inside words at zero width, so the returned
     * lines can go straight to drawLines.
     */
    public final String[] wrapText(String text, float widthRatio) {
        int maxWidth = (int) (screenWidth * widthRatio);
        Vector<String> lines = new Vector<String>();
        // The appended space sends the last word through the space branch, so it is placed like
        // the rest.
        text = text + " ";
        StringBuffer line = new StringBuffer();
        StringBuffer word = new StringBuffer();
        int wordWidth = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The four code characters are copied without width; like the draw methods, this needs
            // three characters after each '$'.
            if (c == '$') {
                word.append(c);
                word.append(text.charAt(i + 1));
                word.append(text.charAt(i + 2));
                word.append(text.charAt(i + 3));
                i += 3;
            } else if (c == ' ') {
                // Cost of adding a space and this word to the current line: lineWidth 80 + space 6
                // + word 20 = 106 exceeds a limit of 100, so the line is emitted and the word
                // starts the next one. A word wider than the limit is never split.
                int totalWidth = lineWidth + glyphWidths[c] + wordWidth;
                if (totalWidth > maxWidth) {
                    lines.add(line.toString());
                    line.delete(0, line.length());
                    line.append(word);
                    word.delete(0, word.length());
                    lineWidth = wordWidth;
                    wordWidth = 0;
                } else {
                    if (line.length() > 0) {
                        line.append(' ');
                    }
                    line.append(word);
                    lineWidth += glyphWidths[c] + wordWidth;
                    word.delete(0, word.length());
                    wordWidth = 0;
                }
            } else if ((c == '\r') || (c == '\n')) {
                // A line break flushes the pending word: if it doesn't fit, the line and the word
                // are emitted as two lines, otherwise joined as one. "\r\n" emits an extra empty
                // line, since both buffers are empty by the second character.
                int totalWidth = lineWidth + glyphWidths[' '] + wordWidth;
                if (totalWidth > maxWidth) {
                    lines.add(line.toString());
                    lines.add(word.toString());
                    line.delete(0, line.length());
                    word.delete(0, word.length());
                    wordWidth = 0;
                    lineWidth = 0;
                } else {
                    if (line.length() > 0 && word.length() > 0) {
                        line.append(' ');
                    }
                    line.append(word);
                    lines.add(line.toString());
                    line.delete(0, line.length());
                    word.delete(0, word.length());
                    wordWidth = 0;
                    lineWidth = 0;
                }
            } else {
                word.append(c);
                wordWidth += glyphWidths[c];
            }
        }
        // An empty text returns an empty array when the limit is at least one space wide.
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        String[] linesArray = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            linesArray[i] = lines.get(i);
        }
        return linesArray;
    }

    public final void drawLines(GL10 gl, String[] lines, float xStart, float yStart, int height) {
        drawLinesClipped(gl, lines, xStart, yStart, 0, height);
    }

    /**
     * The same pitch drawLinesClipped steps between lines: 22 for the medium preset.
     */
    public final int getLineHeight() {
        return cellHeight + 2;
    }

    /**
     * yStart counts down from the top of the screen: the block's top sits at screenHeight -
     * yStart, and each line is drawn lineHeight below the previous one. Drawing starts at index
     * clipStart.
     */
    public final void drawLinesClipped(GL10 gl, String[] lines, float xStart, float yStart, int clipStart, int height) {
        gl.glPushMatrix();
        gl.glTranslatef(xStart, screenHeight - yStart, 0.0f);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
        int lineHeight = cellHeight + 2;
        int currentHeight = 0;
        // Colour is reset only once, so a '$' code carries into the following lines until another
        // code changes it.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        for (int j = clipStart; j < lines.length; j++) {
            currentHeight += lineHeight;
            // Only whole lines are drawn: lineHeight 22 in height 100 fits 4 lines (88), as a
            // fifth would reach 110.
            if (currentHeight > height) {
                break;
            }
            gl.glTranslatef(0.0f, -lineHeight, 0.0f);
            String line = lines[j];
            // The inner push and pop return x to the line start and keep the downward steps
            // already applied.
            gl.glPushMatrix();
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '$') {
                    int r = (line.charAt(i + 1)) - '0';
                    int g = (line.charAt(i + 2)) - '0';
                    int b = (line.charAt(i + 3)) - '0';
                    gl.glColor4f(0.1111f * r, 0.1111f * g, 0.1111f * b, 1.0f);
                    i += 3;
                } else {
                    gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, glyphUvBuffers[c]);
                    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
                    int gw = glyphWidths[c];
                    gl.glTranslatef(gw, 0.0f, 0.0f);
                }
            }
            gl.glPopMatrix();
        }
        gl.glPopMatrix();
    }

    /**
     * Uses x and y directly as GL coordinates, without the screenHeight flip of drawLinesClipped,
     * and draws in the current GL colour because it sets none. Returns the advance at scale 1.
     */
    public final int drawStringAt(GL10 gl, String txt, int x, int y) {
        gl.glPushMatrix();
        gl.glTranslatef(x, y, 0.0f);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
        int width = 0;
        for (int i = 0; i < txt.length(); i++) {
            char c = txt.charAt(i);
            if (c == '$') {
                int r = (txt.charAt(i + 1)) - '0';
                int g = (txt.charAt(i + 2)) - '0';
                int b = (txt.charAt(i + 3)) - '0';
                gl.glColor4f(0.1111f * r, 0.1111f * g, 0.1111f * b, 1.0f);
                i += 3;
            } else {
                gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, glyphUvBuffers[c]);
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
                int gw = glyphWidths[c];
                gl.glTranslatef(gw, 0.0f, 0.0f);
                width += gw;
            }
        }
        gl.glPopMatrix();
        return width;
    }

    /**
     * Sums the same advances the draw methods apply, skipping '$' plus three characters without
     * reading them, so a short trailing code just ends the loop. Line-break characters are counted
     * at their table width.
     */
    public final int measureWidth(String txt) {
        int w = 0;
        for (int i = 0; i < txt.length(); i++) {
            char c = txt.charAt(i);
            if (c == '$') {
                i += 3;
            } else {
                w += glyphWidths[c];
            }
        }
        return w;
    }

    /**
     * Quad height in pixels, two less than getLineHeight.
     */
    public final int getCellHeight() {
        return cellHeight;
    }
}
