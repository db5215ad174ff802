/*
 * Draws the game with GL10 fixed-point calls: a scrolling hex map with terrain, rivers, edge
 * overlays, territory borders, towns, units and a button column, plus whatever screen object the
 * current game state selects. onSurfaceCreated loads textures into static id tables, builds the
 * shared direct vertex and texture-coordinate buffers, and derives UI scale factors from the
 * display metrics. onSurfaceChanged then fixes a landscape viewport with a pixel-sized
 * orthographic projection. onDrawFrame runs each frame under the game model's lock, reads the
 * model state, and calls drawMap, a state screen's draw, or both. onTap and onDragMove turn touch
 * positions into tile picks, HUD actions or screen clicks, and set the hover and scroll fields
 * that the next frame reads.
 */
package com.evranex.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evranex.britannia_free.R;
import com.evranex.engine.core.map.MapCell;
import com.evranex.engine.ui.Viewport;
import com.evranex.glfont.GLFont;
import com.evranex.ui.layout.Container;
import com.evranex.ui.widget.ButtonWidget;
import com.evranex.ui.widget.TextWidget;
import com.evranex.game.Game;
import com.evranex.game.GameController;
import com.evranex.game.action.EndTurnAction;
import com.evranex.map.GameMap;
import com.evranex.map.MapUtil;
import com.evranex.map.Town;
import com.evranex.map.visibility.MapEvent;
import com.evranex.game.nation.FogMap;
import com.evranex.game.nation.Nation;
import com.evranex.model.city.MovableUnit;
import com.evranex.view.battle.BattlePanel;
import com.evranex.view.battle.ChoiceDialog;
import com.evranex.view.battle.CityScreen;
import com.evranex.view.battle.GameSettingsScreen;
import com.evranex.view.battle.MainMenuScreen;
import com.evranex.view.battle.MessageDialog;
import com.evranex.view.battle.MessageDialog2;
import com.evranex.view.battle.MetricsScreen;
import com.evranex.view.battle.ReportPanel;
import com.evranex.view.battle.TutorialScreen;
import com.evranex.view.widget.Backdrop;
import com.evranex.view.widget.Button;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Extends Viewport for the pan, zoom and size state (panX, panY, zoom, getWidth, getHeight) and
 * acts as the surface renderer. The GL callbacks and the touch handlers share the hover, scroll
 * and stateScreen fields. onDrawFrame does its work inside model.lock, but the touch handlers in
 * this class take no lock.
 */
public final class MapRenderer extends Viewport implements GLSurfaceView.Renderer {
    /**
     * onSurfaceCreated resets all three fields. fpsTimer and frameCount drive the FPS average that
     * drawMap computes over windows of at least one second.
     */
    private long lastFrameTime;
    private long fpsTimer;
    private long frameCount;
    /**
     * These singletons are fetched in onSurfaceCreated and stay null until then, which is why
     * onTap checks model for null before it uses it.
     */
    private Game model = null;
    private GameMap mapModel = null;
    private GameController gameFlow = null;
    /**
     * Used only in onSurfaceCreated, to load textures and the font.
     */
    private Context context;

    /**
     * Only stores the context and display metrics. Resource loading and density-based scaling need
     * both, but all GL work waits for onSurfaceCreated.
     */
    MapRenderer(Context ctx, DisplayMetrics metrics) {
        this.context = ctx;
        this.displayMetrics = metrics;
    }

    /** Load per-AI-level turn delay settings from preferences. */
    public static void applyAiSpeedSetting() {
        // Reads setting_ai_speed, which defaults to 2. Level 4 is the fastest, with 1 ms for each
        // delay, and level 1 is the slowest. For example, the default gives attack 1250, move 750
        // and build 300 ms.
        int speed = Game.getInstance().getPreferences().getInt("setting_ai_speed", 2);
        switch (speed) {
            case 4:
                aiAttackDelay = 1;
                aiMoveDelay = 1;
                aiBuildDelay = 1;
                return;
            case 3:
                aiAttackDelay = 700;
                aiMoveDelay = 500;
                aiBuildDelay = 150;
                return;
            case 2:
                aiAttackDelay = 1250;
                aiMoveDelay = 750;
                aiBuildDelay = 300;
                return;
            case 1:
                aiAttackDelay = 2500;
                aiMoveDelay = 1500;
                aiBuildDelay = 500;
                return;
            // Any other stored value returns without touching the three delays. They then keep
            // their previous values, which start as 2500, 1500 and 500 ms, the same as level 1.
            default:
                return;
        }
    }

    /**
     * Fraction of the screen width that the HUD button column takes at uiScale 1. onSurfaceChanged
     * rescales it for aspect ratios other than 1.6666666, and onTap multiplies it the same way to
     * decide whether a tap hits the column.
     */
    private float hudWidthFactor = 0.15F;

    /**
     * Height fraction of one HUD button band before uiScale is applied. The six bands stack down
     * from the top edge, and onTap compares y against multiples 1 to 6 of this value.
     */
    private float hudBarHeight = 0.166F;

    /**
     * Shrink factor for the UI on large short edges. onSurfaceCreated sets it per density and
     * hands it on as Container.defaultScale, and drawMap and onTap multiply the HUD size by it.
     */
    private float uiScale = 1.0F;

    /**
     * Near and far clip distances for the orthographic projection set in onSurfaceChanged.
     * Geometry drawn at z -6.0 and -5.99 falls inside this range.
     */
    private float nearPlane = 1.0F;

    private float farPlane = 20.0F;

    public final float minZ = -12.0F;

    public final float minY = -2.0F;

    private PointF cursorPosition = new PointF();

    private final float cursorScaleA = 0.9F;

    private final float cursorScaleB = 0.9F;

    private final float cursorScaleC = 0.9F;

    /**
     * Terrain is drawn with textures at this zoom or above, and as flat colour below it. The value
     * is 35 unless density 120 or 160 lowers it in onSurfaceCreated.
     */
    private float detailZoomThreshold = 35.0F;

    /**
     * Town name labels are drawn only at this zoom or above.
     */
    private float labelZoomThreshold = 35.0F;

    private final float cityScaleThreshold = 0.9F;
    /**
     * Shared geometry in 16.16 fixed point, built once in onSurfaceCreated. Vertex buffers hold
     * x,y,z triples and texture-coordinate buffers hold s,t pairs. The draw calls depend on these
     * counts: 4 vertices for quads, 6 for hexes and 3 for the triangle.
     */
    public static IntBuffer quadVertices;
    public static IntBuffer triangleVertices;
    public static IntBuffer borderVerticesSW;
    public static IntBuffer borderVerticesSE;
    public static IntBuffer borderVerticesS;
    public static IntBuffer borderVerticesNW;
    public static IntBuffer borderVerticesNE;
    public static IntBuffer borderVerticesN;
    public static IntBuffer hexTexCoords;
    public static IntBuffer hexVertices;
    public static IntBuffer markerVertices;
    public static IntBuffer markerTexCoords;
    public static IntBuffer hillShapeRight;
    public static IntBuffer hillShapeLeft;
    public static IntBuffer hillShapeFlatA;
    public static IntBuffer hillShapeFlatB;
    public static IntBuffer coastShapeA;
    public static IntBuffer coastShapeB;
    public static IntBuffer coastShapeC;
    public static IntBuffer flatTexCoords;
    public static IntBuffer tileTexCoords;
    public static IntBuffer slopeShapeA;
    public static IntBuffer slopeShapeB;
    public static IntBuffer slopeShapeC;
    public static IntBuffer slopeShapeD;
    public static IntBuffer slopeShapeE;
    public static IntBuffer slopeShapeF;
    public static IntBuffer slopeShapeG;
    public static IntBuffer slopeShapeH;
    public static IntBuffer slopeShapeI;
    public static IntBuffer ridgeShapeA;
    public static IntBuffer ridgeShapeB;
    public static IntBuffer ridgeShapeC;
    public static IntBuffer ridgeShapeD;
    public static IntBuffer ridgeShapeE;
    public static IntBuffer ridgeShapeF;
    public static IntBuffer ridgeShapeG;
    public static IntBuffer ridgeShapeH;
    public static IntBuffer ridgeShapeI;
    public static IntBuffer plainsShapeA;
    public static IntBuffer plainsShapeB;
    public static IntBuffer plainsShapeC;
    public static IntBuffer plainsShapeD;
    public static IntBuffer plainsShapeE;
    public static IntBuffer plainsShapeF;
    public static IntBuffer plainsShapeG;
    public static IntBuffer plainsShapeH;
    public static IntBuffer plainsShapeI;
    /**
     * Scratch objects reused by every onTap call, so a tap does not allocate a new point or tile.
     */
    PointF touchPoint = new PointF();
    Point touchTile = new Point();
    /**
     * Last tile passed to setHoverTile, or -1 before any pick. onDrawFrame reads it to choose the
     * status text.
     */
    int hoverX = -1;
    int hoverY = -1;
    /**
     * Tile that the cached terrain or fog text describes, so that text is rebuilt only when the
     * hovered tile changes. Both values are reset to -1 whenever unit text is built, so the next
     * terrain text is always rebuilt.
     */
    int lastHoverX = -1;
    int lastHoverY = -1;
    /**
     * Marker animation state. blinkFrame steps through 0 to blinkFrameCount-1, advancing at most
     * once per 41 ms, and selects textureIds[153 + blinkFrame].
     */
    long lastBlinkTime = 0L;
    int blinkFrame = 0;
    int blinkFrameCount = 6;
    float fpsValue = 0.0F;
    /**
     * Fixed six-character buffer. drawMap overwrites characters 4 and 5 with the FPS digits, so no
     * new string is built each frame.
     */
    StringBuffer fpsText = new StringBuffer("FPS:nn");
    public DisplayMetrics displayMetrics;
    /**
     * Physical screen size in centimetres, computed in onSurfaceCreated, with widthCm along the
     * long edge. heightCm sets the default button and font scales.
     */
    public static float widthCm = 0.0F;
    public static float heightCm = 0.0F;
    /**
     * Largest distance in map units that one inertia step may move the view on either axis.
     */
    float maxScrollSpeed = 100.0F;
    /**
     * Fling velocity. startScroll sets it and drawMap decays it to zero over scrollDuration.
     */
    private float scrollVelocityX = 0.0F;
    private float scrollVelocityY = 0.0F;
    /**
     * lastScrollTime is the time of the previous inertia step, and scrollStartTime is when the
     * fling began. Setting scrollStartTime to 0 ends the inertia, and a fling lasts scrollDuration
     * ms.
     */
    long lastScrollTime = 0L;
    long scrollStartTime = 0L;
    int scrollDuration = 500;

    /**
     * Applied to the velocity in every inertia step, so 0.5 halves the distance a fling covers.
     */
    float scrollDamping = 0.5F;

    /**
     * tapSelectEnabled decides whether tapping an empty tile in state 1 may scroll to it.
     * hudEnabled turns on the HUD column in state 1 and lets taps reach it.
     */
    public static boolean tapSelectEnabled = true;
    public static boolean hudEnabled = true;
    /**
     * Texture ids by fixed slot number. drawMap reads slots such as 45, 46, 80, 82, 85 to 87, 90,
     * 92, 153 to 158, 196 to 198, 200 and 201 to 206, whether they are filled below or by
     * textureManager.loadTextures.
     */
    public static int[] textureIds = new int[512];
    /**
     * Indexed by a 6-bit direction mask (1 N, 2 NE, 4 SE, 8 S, 16 SW, 32 NW, as the drawable names
     * loaded below show), which is why there are 64 entries. An entry of -1 means no texture for
     * that mask.
     */
    public static int[] riverTextures = new int[64];
    public static int[] grayRiverTextures = new int[64];
    public static int[] roadTextures = new int[64];
    public static int[] grayRoadTextures = new int[64];

    /**
     * Runs on the GL thread when the surface is created, and again each time it is recreated.
     * Every call reloads all textures, rebuilds every buffer and the font, and recomputes the
     * scale factors.
     */
    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The singletons are fetched here rather than in the constructor, and onDrawFrame and
        // onTap then rely on these fields.
        this.model = Game.getInstance();
        this.gameFlow = GameController.getInstance();
        this.mapModel = GameMap.getInstance();
        // The AI delays are re-read from preferences on every surface creation.
        applyAiSpeedSetting();
        // Client states and capabilities are set once here. Later code only toggles 3553 and 3042
        // with glEnable and glDisable and never enables the client states again, so each draw just
        // sets glVertexPointer and glTexCoordPointer.
        gl.glEnableClientState(32884);
        gl.glEnableClientState(32888);
        gl.glEnable(3553);
        gl.glDisable(3024);
        gl.glDisable(2960);
        gl.glDisable(2929);
        gl.glDepthFunc(515);
        gl.glDepthMask(false);
        gl.glDisable(3042);
        // This is the default blend function, and most later draws set it again before blending.
        gl.glBlendFunc(770, 771);
        // FPS timing starts now, so the first average covers the time since the surface was
        // created.
        this.lastFrameTime = System.currentTimeMillis();
        this.fpsTimer = this.lastFrameTime;
        this.frameCount = 0L;
        // screenW ends up as the longer pixel edge and shortEdge as the shorter one, so every
        // later size assumes landscape. For example, 480×800 metrics give screenW 800 and
        // shortEdge 480.
        float screenW = this.displayMetrics.widthPixels;
        float screenH = this.displayMetrics.heightPixels;
        float shortEdge;
        if (screenH > screenW) {
            shortEdge = screenW;
            screenW = screenH;
        } else {
            shortEdge = screenH;
        }
        // The explicit loads below fill selected slots, and textureManager.loadTextures, called
        // after the river tables, fills further ones.
        ResourceLoader textureManager = new TextureLoader();
        Context context = this.context;
        textureIds[160] = ResourceLoader.loadTexture(gl, context, R.drawable.facebook_logo_128x128);
        textureIds[161] = ResourceLoader.loadTexture(gl, context, R.drawable.twitter_logo_128x128);
        // Terrain slots are 0, 2, 3, 4 and 6 for full view, and the same id plus 50 for the grey
        // fogged version, which matches the tex += 50 in drawMap.
        textureIds[0] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_ocean_128x128);
        textureIds[2] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_mountains_128x128);
        textureIds[3] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_shallow_128x128);
        textureIds[4] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_desert_128x128);
        textureIds[6] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_hills_128x128);
        textureIds[50] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_ocean_128x128);
        textureIds[52] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_mountains_128x128);
        textureIds[53] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_shallow_128x128);
        textureIds[54] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_desert_128x128);
        textureIds[56] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_hills_128x128);
        // Slot 197 is the ownership mask drawn under units and 198 the disabled marker. Slots 153
        // to 158 are the six blink frames, and 85 to 87 the veteran stripe and the red and green
        // health bars.
        textureIds[197] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_unit_color_256x256);
        textureIds[198] = ResourceLoader.loadTexture(gl, context, R.drawable.disabled_marker_256x256);
        textureIds[153] = ResourceLoader.loadTexture(gl, context, R.drawable.marker1);
        textureIds[154] = ResourceLoader.loadTexture(gl, context, R.drawable.marker2);
        textureIds[155] = ResourceLoader.loadTexture(gl, context, R.drawable.marker3);
        textureIds[156] = ResourceLoader.loadTexture(gl, context, R.drawable.marker4);
        textureIds[157] = ResourceLoader.loadTexture(gl, context, R.drawable.marker5);
        textureIds[158] = ResourceLoader.loadTexture(gl, context, R.drawable.marker6);
        textureIds[85] = ResourceLoader.loadTexture(gl, context, R.drawable.stripe_128x128);
        textureIds[86] = ResourceLoader.loadTexture(gl, context, R.drawable.redbar);
        textureIds[87] = ResourceLoader.loadTexture(gl, context, R.drawable.greenbar);

        // Every entry starts at -1, so masks without a loaded texture are skipped when drawing. In
        // this method the road tables get only this -1 fill.
        for (int i = 0; i < 64; i++) {
            riverTextures[i] = -1;
        }
        for (int i = 0; i < 64; i++) {
            grayRiverTextures[i] = -1;
        }
        for (int i = 0; i < 64; i++) {
            roadTextures[i] = -1;
        }
        for (int i = 0; i < 64; i++) {
            grayRoadTextures[i] = -1;
        }
        // Each river slot index is the sum of its direction bits. For example, n_se_sw is 1 + 4 +
        // 16 = 21 and ne_s_nw is 2 + 8 + 32 = 42.
        riverTextures[1] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_river_n_128x128);
        riverTextures[5] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_river_n_se_128x128);
        riverTextures[9] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_river_n_s_128x128);
        riverTextures[21] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_river_n_se_sw_128x128);
        riverTextures[17] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_river_n_sw_128x128);
        riverTextures[2] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_river_ne_128x128);
        riverTextures[10] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_river_ne_s_128x128);
        riverTextures[42] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_river_ne_s_nw_128x128);
        riverTextures[18] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_river_ne_sw_128x128);
        riverTextures[34] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_river_ne_nw_128x128);
        riverTextures[4] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_river_se_128x128);
        riverTextures[20] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_river_se_sw_128x128);
        riverTextures[36] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_river_se_nw_128x128);
        riverTextures[8] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_river_s_128x128);
        riverTextures[40] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_river_s_nw_128x128);
        riverTextures[16] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_river_sw_128x128);
        riverTextures[32] = ResourceLoader.loadTexture(gl, context, R.drawable.hex_river_nw_128x128);

        // The grey river textures use the same indices, and drawMap picks them for fog level 1.
        grayRiverTextures[1] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_river_n_128x128);
        grayRiverTextures[5] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_river_n_se_128x128);
        grayRiverTextures[9] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_river_n_s_128x128);
        grayRiverTextures[21] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_river_n_se_sw_128x128);
        grayRiverTextures[17] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_river_n_sw_128x128);
        grayRiverTextures[2] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_river_ne_128x128);
        grayRiverTextures[10] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_river_ne_s_128x128);
        grayRiverTextures[42] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_river_ne_s_nw_128x128);
        grayRiverTextures[18] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_river_ne_sw_128x128);
        grayRiverTextures[34] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_river_ne_nw_128x128);
        grayRiverTextures[4] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_river_se_128x128);
        grayRiverTextures[20] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_river_se_sw_128x128);
        grayRiverTextures[36] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_river_se_nw_128x128);
        grayRiverTextures[8] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_river_s_128x128);
        grayRiverTextures[40] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_river_s_nw_128x128);
        grayRiverTextures[16] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_river_sw_128x128);
        grayRiverTextures[32] = ResourceLoader.loadTexture(gl, context, R.drawable.gray_hex_river_nw_128x128);

        // Called after the tables are filled with -1, so the fill cannot undo anything this loader
        // stores in them.
        textureManager.loadTextures(gl, this.context);

        // Vertex and texture coordinate buffers in 16.16 fixed point
        int[] quadData = {0, 0, 65536, 65536, 0, 65536, 0, 65536, 65536, 65536, 65536, 65536};
        // Each buffer is direct, in native byte order and 4 bytes per int, because GL reads the
        // memory itself. The position is reset to 0 after put; otherwise GL would start reading at
        // the end of the data.
        ByteBuffer quadBuf = ByteBuffer.allocateDirect(quadData.length * 4);
        quadBuf.order(ByteOrder.nativeOrder());
        quadVertices = quadBuf.asIntBuffer();
        quadVertices.put(quadData);
        ((Buffer) quadVertices).position(0);

        // Three x,y,z vertices, where 32768 is 0.5. The apex is at x 0.5, y ≈ 0.924, and the base
        // runs from x 0.25 to 0.75 at y ≈ 0.424. drawMap fills it in the owner's colour for units
        // below zoom 0.9.
        int[] triData = new int[]{32768, 60555, 65536, 49152, 27787, 65536, 16384, 27787, 65536};
        ByteBuffer triBuf = ByteBuffer.allocateDirect(triData.length * 4);
        triBuf.order(ByteOrder.nativeOrder());
        triangleVertices = triBuf.asIntBuffer();
        triangleVertices.put(triData);
        ((Buffer) triangleVertices).position(0);

        // Six border strips, one per hex side, each made of four x,y,z vertices at z 1.0 along
        // that side of hexVertices. For example, SW runs from the hex corner (0, 0.587) to (0.25,
        // 0.174), with its inner edge moved toward the centre. drawMap picks the strips by edge
        // bits and by ownership.
        int[] swData = new int[]{8192, 38469, 65536, 20501, 17847, 65536, 0, 38469, 65536, 16405, 11403, 65536};
        ByteBuffer swBuf = ByteBuffer.allocateDirect(swData.length * 4);
        swBuf.order(ByteOrder.nativeOrder());
        borderVerticesSW = swBuf.asIntBuffer();
        borderVerticesSW.put(swData);
        ((Buffer) borderVerticesSW).position(0);

        int[] seData = new int[]{57472, 38469, 65536, 45163, 17847, 65536, 65664, 38469, 65536, 49259, 11403, 65536};
        ByteBuffer seBuf = ByteBuffer.allocateDirect(seData.length * 4);
        seBuf.order(ByteOrder.nativeOrder());
        borderVerticesSE = seBuf.asIntBuffer();
        borderVerticesSE.put(seData);
        ((Buffer) borderVerticesSE).position(0);

        int[] sData = new int[]{20501, 17847, 65536, 45163, 17847, 65536, 16405, 11403, 65536, 49259, 11403, 65536};
        ByteBuffer sBuf = ByteBuffer.allocateDirect(sData.length * 4);
        sBuf.order(ByteOrder.nativeOrder());
        borderVerticesS = sBuf.asIntBuffer();
        borderVerticesS.put(sData);
        ((Buffer) borderVerticesS).position(0);

        int[] nData = new int[]{20501, 59092, 65536, 45163, 59092, 65536, 16405, 65536, 65536, 49259, 65536, 65536};
        ByteBuffer nBuf = ByteBuffer.allocateDirect(nData.length * 4);
        nBuf.order(ByteOrder.nativeOrder());
        borderVerticesN = nBuf.asIntBuffer();
        borderVerticesN.put(nData);
        ((Buffer) borderVerticesN).position(0);

        int[] nwData = new int[]{20501, 59092, 65536, 8192, 38469, 65536, 16405, 65536, 65536, 0, 38469, 65536};
        ByteBuffer nwBuf = ByteBuffer.allocateDirect(nwData.length * 4);
        nwBuf.order(ByteOrder.nativeOrder());
        borderVerticesNW = nwBuf.asIntBuffer();
        borderVerticesNW.put(nwData);
        ((Buffer) borderVerticesNW).position(0);

        int[] neData = new int[]{45163, 59092, 65536, 57472, 38469, 65536, 49259, 65536, 65536, 65664, 38469, 65536};
        ByteBuffer neBuf = ByteBuffer.allocateDirect(neData.length * 4);
        neBuf.order(ByteOrder.nativeOrder());
        borderVerticesNE = neBuf.asIntBuffer();
        borderVerticesNE.put(neData);
        ((Buffer) borderVerticesNE).position(0);

        // Quads that reach slightly past 0 on x (-6553 ≈ -0.1, 58880 ≈ 0.898) and are centred on y
        // 0. hillShapeFlatA spans y ±0.1 and hillShapeFlatB spans y ±0.333.
        int[] flatAData = new int[]{-6553, -6553, 65536, 58880, -6553, 65536, -6553, 6553, 65536, 58880, 6553, 65536};
        ByteBuffer flatABuf = ByteBuffer.allocateDirect(flatAData.length * 4);
        flatABuf.order(ByteOrder.nativeOrder());
        hillShapeFlatA = flatABuf.asIntBuffer();
        hillShapeFlatA.put(flatAData);
        ((Buffer) hillShapeFlatA).position(0);

        int[] flatBData = new int[]{-13107, -21845, 65536, 58880, -21845, 65536, -13107, 21845, 65536, 58880, 21845, 65536};
        ByteBuffer flatBBuf = ByteBuffer.allocateDirect(flatBData.length * 4);
        flatBBuf.order(ByteOrder.nativeOrder());
        hillShapeFlatB = flatBBuf.asIntBuffer();
        hillShapeFlatB.put(flatBData);
        ((Buffer) hillShapeFlatB).position(0);

        // Four s,t pairs covering s 0 to 1 and t 0 to 0.2 (13107).
        int[] hillLeftData = new int[]{0, 0, 65536, 0, 0, 13107, 65536, 13107};
        ByteBuffer hillLeftBuf = ByteBuffer.allocateDirect(hillLeftData.length * 4);
        hillLeftBuf.order(ByteOrder.nativeOrder());
        hillShapeLeft = hillLeftBuf.asIntBuffer();
        hillShapeLeft.put(hillLeftData);
        ((Buffer) hillShapeLeft).position(0);

        // t runs from 0.586 (38400) at the first two vertices down to 0 at the last two, across
        // the full s range.
        int[] coastCData = new int[]{0, 38400, 65536, 38400, 0, 0, 65536, 0};
        ByteBuffer coastCBuf = ByteBuffer.allocateDirect(coastCData.length * 4);
        coastCBuf.order(ByteOrder.nativeOrder());
        coastShapeC = coastCBuf.asIntBuffer();
        coastShapeC.put(coastCData);
        ((Buffer) coastShapeC).position(0);

        // Full texture rectangle, with t going from 1 down to 0 while quadVertices' y goes from 0
        // to 1. drawMap pairs it with quadVertices for the model cursor.
        int[] coastBData = new int[]{0, 65536, 65536, 65536, 0, 0, 65536, 0};
        ByteBuffer coastBBuf = ByteBuffer.allocateDirect(coastBData.length * 4);
        coastBBuf.order(ByteOrder.nativeOrder());
        coastShapeB = coastBBuf.asIntBuffer();
        coastShapeB.put(coastBData);
        ((Buffer) coastShapeB).position(0);

        // t runs from 0.25 down to 0 across the full width. drawMap pairs it with markerVertices
        // for health bars and veteran stripes.
        int[] tileTexData = new int[]{0, 16384, 65536, 16384, 0, 0, 65536, 0};
        ByteBuffer tileTexBuf = ByteBuffer.allocateDirect(tileTexData.length * 4);
        tileTexBuf.order(ByteOrder.nativeOrder());
        tileTexCoords = tileTexBuf.asIntBuffer();
        tileTexCoords.put(tileTexData);
        ((Buffer) tileTexCoords).position(0);

        // Slope, ridge and plains shapes are texture rectangles on a grid. 10922 ≈ 1/6 and 54614 ≈
        // 5/6 split s into three columns, so each group of three takes the left, middle and right
        // column of one band. The slope bands split t at 1/6 and 5/6.
        int[] slopeAData = new int[]{0, 10922, 10922, 10922, 0, 0, 10922, 0};
        ByteBuffer slopeABuf = ByteBuffer.allocateDirect(slopeAData.length * 4);
        slopeABuf.order(ByteOrder.nativeOrder());
        slopeShapeA = slopeABuf.asIntBuffer();
        slopeShapeA.put(slopeAData);
        ((Buffer) slopeShapeA).position(0);

        int[] slopeBData = new int[]{10922, 10922, 54614, 10922, 10922, 0, 54614, 0};
        ByteBuffer slopeBBuf = ByteBuffer.allocateDirect(slopeBData.length * 4);
        slopeBBuf.order(ByteOrder.nativeOrder());
        slopeShapeB = slopeBBuf.asIntBuffer();
        slopeShapeB.put(slopeBData);
        ((Buffer) slopeShapeB).position(0);

        int[] slopeCData = new int[]{54614, 10922, 65536, 10922, 54614, 0, 65536, 0};
        ByteBuffer slopeCBuf = ByteBuffer.allocateDirect(slopeCData.length * 4);
        slopeCBuf.order(ByteOrder.nativeOrder());
        slopeShapeC = slopeCBuf.asIntBuffer();
        slopeShapeC.put(slopeCData);
        ((Buffer) slopeShapeC).position(0);

        int[] slopeDData = new int[]{0, 54614, 10922, 54614, 0, 10922, 10922, 10922};
        ByteBuffer slopeDBuf = ByteBuffer.allocateDirect(slopeDData.length * 4);
        slopeDBuf.order(ByteOrder.nativeOrder());
        slopeShapeD = slopeDBuf.asIntBuffer();
        slopeShapeD.put(slopeDData);
        ((Buffer) slopeShapeD).position(0);

        int[] slopeEData = new int[]{10922, 54614, 54614, 54614, 10922, 10922, 54614, 10922};
        ByteBuffer slopeEBuf = ByteBuffer.allocateDirect(slopeEData.length * 4);
        slopeEBuf.order(ByteOrder.nativeOrder());
        slopeShapeE = slopeEBuf.asIntBuffer();
        slopeShapeE.put(slopeEData);
        ((Buffer) slopeShapeE).position(0);

        int[] slopeFData = new int[]{54614, 54614, 65536, 54614, 54614, 10922, 65536, 10922};
        ByteBuffer slopeFBuf = ByteBuffer.allocateDirect(slopeFData.length * 4);
        slopeFBuf.order(ByteOrder.nativeOrder());
        slopeShapeF = slopeFBuf.asIntBuffer();
        slopeShapeF.put(slopeFData);
        ((Buffer) slopeShapeF).position(0);

        int[] slopeGData = new int[]{0, 65536, 10922, 65536, 0, 54614, 10922, 54614};
        ByteBuffer slopeGBuf = ByteBuffer.allocateDirect(slopeGData.length * 4);
        slopeGBuf.order(ByteOrder.nativeOrder());
        slopeShapeG = slopeGBuf.asIntBuffer();
        slopeShapeG.put(slopeGData);
        ((Buffer) slopeShapeG).position(0);

        int[] slopeHData = new int[]{10922, 65536, 54614, 65536, 10922, 54614, 54614, 54614};
        ByteBuffer slopeHBuf = ByteBuffer.allocateDirect(slopeHData.length * 4);
        slopeHBuf.order(ByteOrder.nativeOrder());
        slopeShapeH = slopeHBuf.asIntBuffer();
        slopeShapeH.put(slopeHData);
        ((Buffer) slopeShapeH).position(0);

        int[] slopeIData = new int[]{54614, 65536, 65536, 65536, 54614, 54614, 65536, 54614};
        ByteBuffer slopeIBuf = ByteBuffer.allocateDirect(slopeIData.length * 4);
        slopeIBuf.order(ByteOrder.nativeOrder());
        slopeShapeI = slopeIBuf.asIntBuffer();
        slopeShapeI.put(slopeIData);
        ((Buffer) slopeShapeI).position(0);

        int[] ridgeAData = new int[]{0, 10922, 10922, 10922, 0, 0, 10922, 0};
        ByteBuffer ridgeABuf = ByteBuffer.allocateDirect(ridgeAData.length * 4);
        ridgeABuf.order(ByteOrder.nativeOrder());
        ridgeShapeA = ridgeABuf.asIntBuffer();
        ridgeShapeA.put(ridgeAData);
        ((Buffer) ridgeShapeA).position(0);

        int[] ridgeBData = new int[]{10922, 10922, 54614, 10922, 10922, 0, 54614, 0};
        ByteBuffer ridgeBBuf = ByteBuffer.allocateDirect(ridgeBData.length * 4);
        ridgeBBuf.order(ByteOrder.nativeOrder());
        ridgeShapeB = ridgeBBuf.asIntBuffer();
        ridgeShapeB.put(ridgeBData);
        ((Buffer) ridgeShapeB).position(0);

        int[] ridgeCData = new int[]{54614, 10922, 65536, 10922, 54614, 0, 65536, 0};
        ByteBuffer ridgeCBuf = ByteBuffer.allocateDirect(ridgeCData.length * 4);
        ridgeCBuf.order(ByteOrder.nativeOrder());
        ridgeShapeC = ridgeCBuf.asIntBuffer();
        ridgeShapeC.put(ridgeCData);
        ((Buffer) ridgeShapeC).position(0);

        int[] ridgeDData = new int[]{0, 5462, 10922, 5462, 0, 10922, 10922, 10922};
        ByteBuffer ridgeDBuf = ByteBuffer.allocateDirect(ridgeDData.length * 4);
        ridgeDBuf.order(ByteOrder.nativeOrder());
        ridgeShapeD = ridgeDBuf.asIntBuffer();
        ridgeShapeD.put(ridgeDData);
        ((Buffer) ridgeShapeD).position(0);

        int[] ridgeEData = new int[]{10922, 5462, 54614, 5462, 10922, 10922, 54614, 10922};
        ByteBuffer ridgeEBuf = ByteBuffer.allocateDirect(ridgeEData.length * 4);
        ridgeEBuf.order(ByteOrder.nativeOrder());
        ridgeShapeE = ridgeEBuf.asIntBuffer();
        ridgeShapeE.put(ridgeEData);
        ((Buffer) ridgeShapeE).position(0);

        int[] ridgeFData = new int[]{54614, 5462, 65536, 5462, 54614, 10922, 65536, 10922};
        ByteBuffer ridgeFBuf = ByteBuffer.allocateDirect(ridgeFData.length * 4);
        ridgeFBuf.order(ByteOrder.nativeOrder());
        ridgeShapeF = ridgeFBuf.asIntBuffer();
        ridgeShapeF.put(ridgeFData);
        ((Buffer) ridgeShapeF).position(0);

        int[] ridgeGData = new int[]{0, 16384, 10922, 16384, 0, 5462, 10922, 5462};
        ByteBuffer ridgeGBuf = ByteBuffer.allocateDirect(ridgeGData.length * 4);
        ridgeGBuf.order(ByteOrder.nativeOrder());
        ridgeShapeG = ridgeGBuf.asIntBuffer();
        ridgeShapeG.put(ridgeGData);
        ((Buffer) ridgeShapeG).position(0);

        int[] ridgeHData = new int[]{10922, 16384, 54614, 16384, 10922, 5462, 54614, 5462};
        ByteBuffer ridgeHBuf = ByteBuffer.allocateDirect(ridgeHData.length * 4);
        ridgeHBuf.order(ByteOrder.nativeOrder());
        ridgeShapeH = ridgeHBuf.asIntBuffer();
        ridgeShapeH.put(ridgeHData);
        ((Buffer) ridgeShapeH).position(0);

        int[] ridgeIData = new int[]{54614, 16384, 65536, 16384, 54614, 5462, 65536, 5462};
        ByteBuffer ridgeIBuf = ByteBuffer.allocateDirect(ridgeIData.length * 4);
        ridgeIBuf.order(ByteOrder.nativeOrder());
        ridgeShapeI = ridgeIBuf.asIntBuffer();
        ridgeShapeI.put(ridgeIData);
        ((Buffer) ridgeShapeI).position(0);

        // Plains use the same columns in three equal t bands: 0 to 1/6, 1/6 to 1/3 (21846), and
        // 1/3 to 1/2 (32768).
        int[] plainsAData = new int[]{0, 10922, 10922, 10922, 0, 0, 10922, 0};
        ByteBuffer plainsABuf = ByteBuffer.allocateDirect(plainsAData.length * 4);
        plainsABuf.order(ByteOrder.nativeOrder());
        plainsShapeA = plainsABuf.asIntBuffer();
        plainsShapeA.put(plainsAData);
        ((Buffer) plainsShapeA).position(0);

        int[] plainsBData = new int[]{10922, 10922, 54614, 10922, 10922, 0, 54614, 0};
        ByteBuffer plainsBBuf = ByteBuffer.allocateDirect(plainsBData.length * 4);
        plainsBBuf.order(ByteOrder.nativeOrder());
        plainsShapeB = plainsBBuf.asIntBuffer();
        plainsShapeB.put(plainsBData);
        ((Buffer) plainsShapeB).position(0);

        int[] plainsCData = new int[]{54614, 10922, 65536, 10922, 54614, 0, 65536, 0};
        ByteBuffer plainsCBuf = ByteBuffer.allocateDirect(plainsCData.length * 4);
        plainsCBuf.order(ByteOrder.nativeOrder());
        plainsShapeC = plainsCBuf.asIntBuffer();
        plainsShapeC.put(plainsCData);
        ((Buffer) plainsShapeC).position(0);

        int[] plainsDData = new int[]{0, 21846, 10922, 21846, 0, 10922, 10922, 10922};
        ByteBuffer plainsDBuf = ByteBuffer.allocateDirect(plainsDData.length * 4);
        plainsDBuf.order(ByteOrder.nativeOrder());
        plainsShapeD = plainsDBuf.asIntBuffer();
        plainsShapeD.put(plainsDData);
        ((Buffer) plainsShapeD).position(0);

        int[] plainsEData = new int[]{10922, 21846, 54614, 21846, 10922, 10922, 54614, 10922};
        ByteBuffer plainsEBuf = ByteBuffer.allocateDirect(plainsEData.length * 4);
        plainsEBuf.order(ByteOrder.nativeOrder());
        plainsShapeE = plainsEBuf.asIntBuffer();
        plainsShapeE.put(plainsEData);
        ((Buffer) plainsShapeE).position(0);

        int[] plainsFData = new int[]{54614, 21846, 65536, 21846, 54614, 10922, 65536, 10922};
        ByteBuffer plainsFBuf = ByteBuffer.allocateDirect(plainsFData.length * 4);
        plainsFBuf.order(ByteOrder.nativeOrder());
        plainsShapeF = plainsFBuf.asIntBuffer();
        plainsShapeF.put(plainsFData);
        ((Buffer) plainsShapeF).position(0);

        int[] plainsGData = new int[]{0, 32768, 10922, 32768, 0, 21846, 10922, 21846};
        ByteBuffer plainsGBuf = ByteBuffer.allocateDirect(plainsGData.length * 4);
        plainsGBuf.order(ByteOrder.nativeOrder());
        plainsShapeG = plainsGBuf.asIntBuffer();
        plainsShapeG.put(plainsGData);
        ((Buffer) plainsShapeG).position(0);

        int[] plainsHData = new int[]{10922, 32768, 54614, 32768, 10922, 21846, 54614, 21846};
        ByteBuffer plainsHBuf = ByteBuffer.allocateDirect(plainsHData.length * 4);
        plainsHBuf.order(ByteOrder.nativeOrder());
        plainsShapeH = plainsHBuf.asIntBuffer();
        plainsShapeH.put(plainsHData);
        ((Buffer) plainsShapeH).position(0);

        int[] plainsIData = new int[]{54614, 32768, 65536, 32768, 54614, 21846, 65536, 21846};
        ByteBuffer plainsIBuf = ByteBuffer.allocateDirect(plainsIData.length * 4);
        plainsIBuf.order(ByteOrder.nativeOrder());
        plainsShapeI = plainsIBuf.asIntBuffer();
        plainsShapeI.put(plainsIData);
        ((Buffer) plainsShapeI).position(0);

        // Covers t 0.5 down to 0 across the full width. drawMap uses it for the edge overlays and
        // for the border texture bound in the ownership pass.
        int[] flatTexData = new int[]{0, 32768, 65536, 32768, 0, 0, 65536, 0};
        ByteBuffer flatTexBuf = ByteBuffer.allocateDirect(flatTexData.length * 4);
        flatTexBuf.order(ByteOrder.nativeOrder());
        flatTexCoords = flatTexBuf.asIntBuffer();
        flatTexCoords.put(flatTexData);
        ((Buffer) flatTexCoords).position(0);

        // Same values as tileTexCoords.
        int[] coastAData = new int[]{0, 16384, 65536, 16384, 0, 0, 65536, 0};
        ByteBuffer coastABuf = ByteBuffer.allocateDirect(coastAData.length * 4);
        coastABuf.order(ByteOrder.nativeOrder());
        coastShapeA = coastABuf.asIntBuffer();
        coastShapeA.put(coastAData);
        ((Buffer) coastShapeA).position(0);

        // Six s,t pairs that match hexVertices vertex by vertex, with t equal to 1 - y. The top
        // corners at y 1.0 get t 0 and the bottom ones get ≈ 0.826, so hex textures map with their
        // top row at the hex's top edge.
        int[] hexTexData = new int[]{16405, 0, 49259, 0, 0, 27067, 65664, 27067, 16405, 54133, 49259, 54133};
        ByteBuffer hexTexBuf = ByteBuffer.allocateDirect(hexTexData.length * 4);
        hexTexBuf.order(ByteOrder.nativeOrder());
        hexTexCoords = hexTexBuf.asIntBuffer();
        hexTexCoords.put(hexTexData);
        ((Buffer) hexTexCoords).position(0);

        // Hex at z 1.0. Its top edge is at y 1.0 from x ≈ 0.25 to 0.75, it is widest at y ≈ 0.587
        // (x 0 to ≈ 1.002), and its bottom is at y ≈ 0.174. It is 0.826 tall, the row pitch, and
        // with columns 0.751 apart the slanted sides of neighbouring columns nearly coincide.
        int[] hexVertData = new int[]{16405, 65536, 65536, 49259, 65536, 65536, 0, 38469, 65536, 65664, 38469, 65536,
                16405, 11403, 65536, 49259, 11403, 65536};
        ByteBuffer hexVertBuf = ByteBuffer.allocateDirect(hexVertData.length * 4);
        hexVertBuf.order(ByteOrder.nativeOrder());
        hexVertices = hexVertBuf.asIntBuffer();
        hexVertices.put(hexVertData);
        ((Buffer) hexVertices).position(0);

        // Small quad 0.2 wide and ≈ 0.071 tall (13107 and 4681). Health segments are stacked 0.09
        // apart, which leaves a gap between them.
        int[] markerData = new int[]{0, 0, 65536, 13107, 0, 65536, 0, 4681, 65536, 13107, 4681, 65536};
        ByteBuffer markerBuf = ByteBuffer.allocateDirect(markerData.length * 4);
        markerBuf.order(ByteOrder.nativeOrder());
        markerVertices = markerBuf.asIntBuffer();
        markerVertices.put(markerData);
        ((Buffer) markerVertices).position(0);

        // s stops at 65280 ≈ 0.996 and t runs from 1 to 0. Used for the disabled marker and the
        // HUD buttons.
        int[] markerTexData = new int[]{0, 65536, 65280, 65536, 0, 0, 65280, 0};
        ByteBuffer markerTexBuf = ByteBuffer.allocateDirect(markerTexData.length * 4);
        markerTexBuf.order(ByteOrder.nativeOrder());
        markerTexCoords = markerTexBuf.asIntBuffer();
        markerTexCoords.put(markerTexData);
        ((Buffer) markerTexCoords).position(0);

        // Quad 1 wide and 0.625 tall (40960), at z 1.0.
        int[] hillRightData = new int[]{0, 0, 65536, 65536, 0, 65536, 0, 40960, 65536, 65536, 40960, 65536};
        ByteBuffer hillRightBuf = ByteBuffer.allocateDirect(hillRightData.length * 4);
        hillRightBuf.order(ByteOrder.nativeOrder());
        hillShapeRight = hillRightBuf.asIntBuffer();
        hillShapeRight.put(hillRightData);
        ((Buffer) hillShapeRight).position(0);

        // The font is sized for the landscape view (long edge by short edge), and it must exist
        // before the label widths below are measured.
        font = new GLFont(gl, this.context, this.displayMetrics, (int) screenW, (int) shortEdge, "Chantelli_Antiqua.ttf");

        // The widths of "0" to "20" and of their braced forms are measured once, so drawMap can
        // size the move-count backdrop without measuring every frame.
        for (int i = 0; i <= 20; i++) {
            this.numberLabelWidths[i] = font.measureWidth(this.numberLabels[i]);
        }
        for (int i = 0; i <= 20; i++) {
            this.numberLabelWidthsBraced[i] = font.measureWidth(this.numberLabelsBraced[i]);
        }

        // Per density (120, 160, 240, other), uiScale shrinks when the short edge exceeds the
        // reference size, and the fling threshold, start zoom and zoom limits are set. Only 120 and
        // 160 lower the detail and label thresholds from 35. Example: 160 dpi and 480 px give
        // uiScale 320/480 ≈ 0.667.
        switch (this.displayMetrics.densityDpi) {
            case 120:
                if (shortEdge <= 240.0F) {
                    this.uiScale = 1.0F;
                } else {
                    this.uiScale = 1.0F / shortEdge * 240.0F;
                }
                // GameView.flingThreshold, the start zoom and the zoom limits all grow with
                // density. flingThreshold is 180, 240, 360 or 540, and the start zoom is 60, 80,
                // 100 or 120, for 120, 160, 240 and any other dpi.
                GameView.flingThreshold = 180.0F;
                this.detailZoomThreshold = 17.5F;
                this.labelZoomThreshold = 17.5F;
                this.zoom = 60.0F;
                setLimits(10.0F, 125.0F);
                break;
            case 160:
                if (shortEdge <= 320.0F) {
                    this.uiScale = 1.0F;
                } else {
                    this.uiScale = 1.0F / shortEdge * 320.0F;
                }
                GameView.flingThreshold = 240.0F;
                this.detailZoomThreshold = 23.333334F;
                this.labelZoomThreshold = 23.333334F;
                this.zoom = 80.0F;
                setLimits(15.0F, 187.5F);
                break;
            case 240:
                if (shortEdge <= 480.0F) {
                    this.uiScale = 1.0F;
                } else {
                    this.uiScale = 1.0F / shortEdge * 480.0F;
                }
                GameView.flingThreshold = 360.0F;
                this.zoom = 100.0F;
                setLimits(20.0F, 250.0F);
                break;
            default:
                if (shortEdge <= 720.0F) {
                    this.uiScale = 1.0F;
                } else {
                    this.uiScale = 1.0F / shortEdge * 720.0F;
                }
                GameView.flingThreshold = 540.0F;
                this.zoom = 120.0F;
                setLimits(30.0F, 350.0F);
        }

        // A scale below 0.8 is pulled halfway back toward 0.8, so the UI shrinks half as fast as
        // the raw ratio. For example, 0.5 becomes 0.8 - 0.3 / 2 = 0.65.
        if (this.uiScale < 0.8F) {
            this.uiScale = 0.8F - (0.8F - this.uiScale) / 2.0F;
        }

        // Pixels divided by dots per inch and multiplied by 2.54 give centimetres. 800 × 480 px at
        // 240 dpi gives widthCm ≈ 8.47 and heightCm 5.08.
        widthCm = screenW / this.displayMetrics.densityDpi * 2.54F;
        heightCm = shortEdge / this.displayMetrics.densityDpi * 2.54F;

        // The button height and default font scale are 1.5 cm divided by the screen height, as a
        // fraction of the screen, capped at 0.15. With heightCm 5.08 the raw value 0.295 is
        // capped, and only screens at least 10 cm tall get less than 0.15.
        Button.defaultHeight = 1.0F / (heightCm / 1.5F);
        if (Button.defaultHeight > 0.15F) {
            Button.defaultHeight = 0.15F;
        }
        TextWidget.defaultFontScale = 1.0F / (heightCm / 1.5F);
        if (TextWidget.defaultFontScale > 0.15F) {
            TextWidget.defaultFontScale = 0.15F;
        }
        // The small font scale is the same ratio divided by 0.53333336, that is 2.8125 / heightCm,
        // capped at 0.08. The cap therefore applies on any screen shorter than about 35 cm.
        TextWidget.smallFontScale = 1.0F / (heightCm / 1.5F) / 0.53333336F;
        if (TextWidget.smallFontScale > 0.08F) {
            TextWidget.smallFontScale = 0.08F;
        }
        // Containers created later take this as their default scale.
        Container.defaultScale = this.uiScale;
    }

    /**
     * Runs after onSurfaceCreated and on every size change. Width and height are swapped when
     * needed so the view is always landscape; for example, 480×800 is treated as 800 wide and 480
     * high.
     */
    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        int longSide = height;
        int shortSide = width;

        if (width >= height) {
            shortSide = height;
            longSide = width;
        }

        this.setWidth(longSide);
        this.setHeight(shortSide);

        // Any ratio other than 1.6666666 narrows or widens the HUD column inversely. If
        // getAspectRatio returns 1.3333 the quotient is 0.8 and hudWidthFactor becomes 0.1875. At
        // exactly 1.6666666 the previous factor is kept.
        float aspect = this.getAspectRatio() / 1.6666666F;
        if (aspect < 1.0F || aspect > 1.0F) {
            this.hudWidthFactor = 0.15F / aspect;
        }

        gl.glViewport(0, 0, longSide, shortSide);
        // The projection is an orthographic box from 0 to width-1 by 0 to height-1, so one unit is
        // one pixel before drawMap scales by zoom. The font gets the same view size, so text is
        // laid out in that pixel space.
        gl.glMatrixMode(5889);
        gl.glLoadIdentity();
        gl.glOrthof(0.0F, this.getWidth() - 1, 0.0F, this.getHeight() - 1, this.nearPlane, this.farPlane);
        font.setViewSize(this.getWidth(), this.getHeight());
    }

    /**
     * Maps unit type ids 0..14 to texture slots 101..115 (typeId + 101); any other id returns 0.
     */
    public static int iconIdForType(int typeId) {
        int id;
        switch (typeId) {
            case MovableUnit.TYPE_AUXILIA:
                id = 101;
                break;
            case MovableUnit.TYPE_LEGION:
                id = 102;
                break;
            case MovableUnit.TYPE_CHARIOT:
                id = 103;
                break;
            case MovableUnit.TYPE_SPEARMAN:
                id = 104;
                break;
            case MovableUnit.TYPE_BOWMAN:
                id = 105;
                break;
            case MovableUnit.TYPE_PRAETORIAN:
                id = 106;
                break;
            case MovableUnit.TYPE_EQUITE:
                id = 107;
                break;
            case MovableUnit.TYPE_HOPLIT:
                id = 108;
                break;
            case MovableUnit.TYPE_WAR_CHARIOT:
                id = 109;
                break;
            case MovableUnit.TYPE_HORSEMAN:
                id = 110;
                break;
            case MovableUnit.TYPE_PRAETORIAN_CAVALRY:
                id = 111;
                break;
            case MovableUnit.TYPE_SWORDSMAN:
                id = 112;
                break;
            case MovableUnit.TYPE_WAR_ELEPHANT:
                id = 113;
                break;
            case MovableUnit.TYPE_LONGBOWMAN:
                id = 114;
                break;
            case MovableUnit.TYPE_BALLISTA:
                id = 115;
                break;
            default:
                // Callers use the result as an index into textureIds, so an unknown type binds
                // slot 0, which holds the ocean terrain texture loaded in onSurfaceCreated.
                id = 0;
        }
        return id;
    }

    /**
     * Draws a four-vertex border strip in the nation's colour. Each 8-bit channel of the 0xRRGGBB
     * value is moved to bits 8 to 15, which is the 16.16 fixed-point value channel/256: 255
     * becomes 65280 ≈ 0.996 and 128 becomes 32768 = 0.5. Alpha is 1.0. The caller must already
     * have bound the texture and texture coordinates.
     */
    private static void drawColoredQuad(GL10 gl, Nation nation, IntBuffer buf) {
        int c = nation.getColor();
        gl.glColor4x((0xff0000 & c) >> 8, 0xff00 & c, (c & 0xff) << 8, 65536);
        gl.glVertexPointer(3, 5132, 0, buf);
        gl.glDrawArrays(5, 0, 4);
    }

    /**
     * Same draw without a colour change, so the caller's colour, texture and texture coordinates
     * apply.
     */
    private static void drawQuad(GL10 gl, IntBuffer buf) {
        gl.glVertexPointer(3, 5132, 0, buf);
        gl.glDrawArrays(5, 0, 4);
    }

    /**
     * Pauses idleSleepMs after a state screen is drawn. An interrupt only ends the pause early.
     */
    private static void sleepIdle() {
        try {
            Thread.sleep(idleSleepMs);
        } catch (InterruptedException ignored) {
        }
    }

    public static void releaseResources() {
    }

    /**
     * The status backdrop and label. showStatusText rebuilds them only when the described unit or
     * tile changes, and onDrawFrame sets both to null when the hovered tile has nothing to report.
     */
    private Backdrop statusPanel = null;
    private ButtonWidget statusLabel = null;

    /**
     * Right-aligned label in the top band, smallFontScale tall. The backdrop starts 0.02 left of
     * the text and reaches 1.02, and is at least 4.1 × smallFontScale wide (0.328 at 0.08).
     */
    private void showStatusText(String text) {
        // The label is placed at x 1.0 - smallFontScale with height smallFontScale + 0.01.
        // getTextOffset is read only after layout(this), so the backdrop follows the laid-out
        // text.
        this.statusLabel = new ButtonWidget(1.0F - TextWidget.smallFontScale, TextWidget.smallFontScale + 0.01F, text);
        this.statusLabel.centerVertically();
        this.statusLabel.layout(this);
        float textOffset = this.statusLabel.getTextOffset();
        // For example, with smallFontScale 0.08 and a text offset of 0.9 the box would be 0.12
        // wide, so the minimum width is used instead.
        float boxW = 1.02F - textOffset;
        float minWidth = TextWidget.smallFontScale * 4.1F;
        if (boxW < minWidth) {
            boxW = minWidth;
        }
        this.statusPanel = new Backdrop(textOffset - 0.02F, 1.0F - TextWidget.smallFontScale, boxW, TextWidget.smallFontScale + 0.01F);
    }

    /**
     * Labels for the remaining-move counts. drawMap caps moves at 20, so the index stays within
     * these 21 entries.
     */
    String[] numberLabels = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
    String[] numberLabelsBraced = {"0{", "1{", "2{", "3{", "4{", "5{", "6{", "7{", "8{", "9{", "10{", "11{", "12{", "13{", "14{", "15{", "16{", "17{", "18{", "19{", "20{"};
    /**
     * Filled in onSurfaceCreated once the font exists, and all zero before that.
     */
    float[] numberLabelWidths = new float[21];
    float[] numberLabelWidthsBraced = new float[21];
    /**
     * Wrapped text for state 4, cached together with the nation it was built for. The wrap runs
     * only on entering the state or when the moving nation changes.
     */
    String[] movingLabelLines = new String[0];
    Nation lastMovingNation = null;

    /**
     * Called once per frame on the GL thread. All work happens under model.lock with
     * model.rendering set, so model changes made under the same lock cannot happen in the middle
     * of a frame. Pending hover and touch tiles are handled first; then the model state decides
     * what to draw. Dialog-like states create their screen only on entry and draw it every frame.
     */
    @Override
    public final void onDrawFrame(GL10 gl) {
        try {
            synchronized (this.model.lock) {
                this.model.rendering = true;
                gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                // A hover request scrolls to the tile and moves the marker. It is cleared to -1
                // first so it is handled only once.
                int hx = this.model.getHoverX();
                int hy = this.model.getHoverY();
                if (hx >= 0 && hy >= 0) {
                    this.model.clearHover(-1, -1);
                    this.scrollToTile(hx, hy);
                    this.setHoverTile(hx, hy);
                }
                // A touch request only moves the marker, without scrolling.
                int tx = this.model.getTouchX();
                int ty = this.model.getTouchY();
                if (tx >= 0 && ty >= 0) {
                    this.model.clearTouch(-1, -1);
                    this.setHoverTile(tx, ty);
                }
                // stateReset sets previousState to -1, which matches no state, so the current
                // state's screen is created again this frame even if the state number has not
                // changed.
                if (this.model.stateReset) {
                    this.previousState = -1;
                    this.model.stateReset = false;
                } else {
                    this.previousState = this.currentState;
                }
                this.currentState = this.model.getState();

                switch (this.currentState) {
                    // State 0 shows the main menu only, with no map behind it.
                    case 0:
                        if (this.currentState != this.previousState) {
                            this.stateScreen = MainMenuScreen.getInstance();
                            this.stateScreen.setRenderer(this);
                        }
                        this.stateScreen.draw(gl);
                        sleepIdle();
                        break;

                    case 1:
                        // State 1 is the player's map view. The current nation is refreshed every
                        // frame, and stateScreen is cleared so onDragMove stops forwarding drags
                        // to an old screen.
                        this.currentPlayer = this.model.getCurrentNation();
                        this.stateScreen = null;
                        {
                            MovableUnit selectedArmy = this.gameFlow.getSelectedArmy();
                            // The matrix push and pop around drawMap happen only while an army is
                            // selected.
                            if (selectedArmy != null) gl.glPushMatrix();
                            this.drawMap(gl, hudEnabled);
                            if (selectedArmy != null) gl.glPopMatrix();

                            // Status text appears only when the model is not busy and the current
                            // nation has no controller. A selected army takes priority over the
                            // hovered tile.
                            if (!this.model.busy && this.currentPlayer.getController() == null) {
                                if (selectedArmy != null) {
                                    gl.glEnable(3042);
                                    gl.glBlendFunc(770, 771);
                                    // Rebuilt only when no label exists or a different army is
                                    // selected. lastHover is reset so that after the selection
                                    // ends, the terrain text for the hovered tile is rebuilt.
                                    if (this.statusLabel == null || selectedArmy != this.statusUnit) {
                                        this.lastHoverX = -1;
                                        this.lastHoverY = -1;
                                        this.statusUnit = selectedArmy;
                                        // Name, then attack / defence / max moves in brackets. The
                                        // $ sequences are part of the text handed to ButtonWidget.
                                        String info = "$999" + selectedArmy.getDisplayName() +
                                                "$666 ($595" + selectedArmy.getAttack() +
                                                "$666/$595" + selectedArmy.getDefence() +
                                                "$666/$595" + selectedArmy.getMaxMoves() + "$666)";
                                        this.showStatusText(info);
                                    }
                                    this.statusPanel.draw(gl, this);
                                    this.statusLabel.draw(gl, this);
                                } else {
                                    // With no selection, the hovered tile decides the text. A
                                    // visible tile shows its unit, or else its owner's relation to
                                    // the player; a tile that is not visible shows fog or
                                    // undiscovered. A visible tile with neither a unit nor an
                                    // owner clears the label.
                                    int px = this.hoverX;
                                    int py = this.hoverY;
                                    if (this.mapModel.isInBounds(px, py)) {
                                        FogMap fogMap = this.currentPlayer.getFogMap();
                                        boolean hasInfo = false;
                                        if (fogMap.isVisible(px, py)) {
                                            GameMap map = GameMap.getInstance();
                                            MovableUnit unit = map.getUnitAt(px, py);
                                            if (unit != null) {
                                                if (this.statusLabel == null || unit != this.statusUnit) {
                                                    // Foreign units get their owner's adjective before
                                                    // the name, and the player's own units do not.
                                                    String prefix = !unit.getOwner().equals(this.currentPlayer) ? unit.getOwner().getAdjective() + " " : "";
                                                    this.lastHoverX = -1;
                                                    this.lastHoverY = -1;
                                                    this.statusUnit = unit;
                                                    String info = "$999" + prefix + unit.getDisplayName() +
                                                            "$666 ($595" + unit.getAttack() +
                                                            "$666/$595" + unit.getDefence() +
                                                            "$666/$595" + unit.getMaxMoves() + "$666)";
                                                    this.showStatusText(info);
                                                }
                                                this.statusPanel.draw(gl, this);
                                                this.statusLabel.draw(gl, this);
                                                hasInfo = true;
                                            } else {
                                                // Ownership text is cached by tile coordinates, not
                                                // by owner, so moving the hover to another tile of
                                                // the same nation still rebuilds it.
                                                Nation owner = map.getOwnerAt(px, py);
                                                if (owner != null) {
                                                    if (this.statusLabel == null || this.lastHoverX != px || this.lastHoverY != py) {
                                                        this.lastHoverX = px;
                                                        this.lastHoverY = py;
                                                        this.statusUnit = null;
                                                        // War is checked before alliance, so a nation that
                                                        // reports both is shown as at war.
                                                        if (owner.isAtWarWith(this.currentPlayer)) {
                                                            this.showStatusText(this.model.getString(R.string.status_in_war, owner.getAdjective()));
                                                        } else if (owner.isAlliedWith(this.currentPlayer)) {
                                                            this.showStatusText(this.model.getString(R.string.status_allied, owner.getAdjective()));
                                                        } else {
                                                            this.showStatusText(this.model.getString(R.string.status_neutral, owner.getAdjective()));
                                                        }
                                                    }
                                                    this.statusPanel.draw(gl, this);
                                                    this.statusLabel.draw(gl, this);
                                                    hasInfo = true;
                                                }
                                            }
                                        } else {
                                            if (this.statusLabel == null || this.lastHoverX != px || this.lastHoverY != py) {
                                                this.lastHoverX = px;
                                                this.lastHoverY = py;
                                                this.statusUnit = null;
                                                // A tile that is not visible but is fogged has been
                                                // seen before; otherwise it is shown as
                                                // undiscovered.
                                                String info = fogMap.isFogged(px, py) ?
                                                        this.model.getString(R.string.status_fog_of_war) :
                                                        this.model.getString(R.string.status_undiscovered);
                                                this.showStatusText("$999" + info);
                                            }
                                            this.statusPanel.draw(gl, this);
                                            this.statusLabel.draw(gl, this);
                                            hasInfo = true;
                                        }
                                        // Only a visible tile with neither a unit nor an owner
                                        // gets here. Dropping both objects makes the next hover
                                        // build fresh text.
                                        if (!hasInfo) {
                                            this.statusPanel = null;
                                            this.statusLabel = null;
                                        }
                                    }
                                }
                            }
                            // State 1 pauses stateSleepMs each frame while model.lock is still
                            // held.
                            try {
                                Thread.sleep(stateSleepMs);
                            } catch (InterruptedException ignored) {
                            }
                        }
                        break;

                    // States 2, 3, 6, 7, 8, 9, 11 and 12 all draw the map without the HUD and then
                    // their own screen on top. State 2 uses the battle panel.
                    case 2:
                        gl.glPushMatrix();
                        this.drawMap(gl, false);
                        gl.glPopMatrix();
                        if (this.currentState != this.previousState) {
                            this.stateScreen = BattlePanel.getInstance();
                            this.stateScreen.setRenderer(this);
                        }
                        this.stateScreen.draw(gl);
                        sleepIdle();
                        break;

                    case 3:
                        gl.glPushMatrix();
                        this.drawMap(gl, false);
                        gl.glPopMatrix();
                        if (this.currentState != this.previousState) {
                            // The message, icon and callback are read from the model once, on
                            // entry, so later model changes within the same state are not shown.
                            this.stateScreen = MessageDialog2.show(this.model.getDialogMessage(), this.model.getDialogIcon(), this.model.getDialogCallback());
                            this.stateScreen.setRenderer(this);
                        }
                        this.stateScreen.draw(gl);
                        sleepIdle();
                        break;

                    case 4: {
                        // State 4 is another nation's turn. After the modelview matrix is reset,
                        // the top bar, the progress strip and the wrapped caption are drawn in
                        // screen pixels.
                        this.currentPlayer = this.model.getCurrentNation();
                        // In a hot-seat game the screen is only cleared (16384,
                        // GL_COLOR_BUFFER_BIT) and the map is not drawn.
                        if (this.model.isMultiplayer()) {
                            gl.glClear(16384);
                        } else {
                            gl.glPushMatrix();
                            this.drawMap(gl, false);
                            gl.glPopMatrix();
                        }
                        gl.glMatrixMode(5888);
                        gl.glLoadIdentity();
                        gl.glTranslatef(0.0F, 0.0F, -5.99F);
                        gl.glDisable(3553);
                        gl.glEnable(3042);
                        gl.glBlendFunc(770, 771);
                        gl.glPushMatrix();
                        // Dark translucent band at the top. Its bottom edge is at (1 -
                        // smallFontScale) of the height, and it is 0.15 of the height tall.
                        gl.glColor4f(0.15F, 0.15F, 0.15F, 0.8F);
                        gl.glTranslatef(0.0F, (1.0F - TextWidget.smallFontScale) * this.getHeight(), 0.0F);
                        gl.glScalef(this.getWidth(), this.getHeight() * 0.15F, 1.0F);
                        gl.glVertexPointer(3, 5132, 0, quadVertices);
                        gl.glDrawArrays(5, 0, 4);
                        gl.glPopMatrix();
                        gl.glPushMatrix();
                        // Progress strip in the moving nation's colour, starting at 80% of the
                        // width. A progress of 1.0 fills the remaining 20%; for example, width 800
                        // and progress 0.5 give an 80-pixel strip starting at x 640.
                        int pc = this.model.getCurrentNation().getColor();
                        gl.glColor4x((0xff0000 & pc) >> 8, 0xff00 & pc, (pc & 0xff) << 8, 65535);
                        float prog = this.model.getProgress();
                        gl.glTranslatef(0.8F * this.getWidth(), (1.0F - TextWidget.smallFontScale) * this.getHeight(), 0.0F);
                        gl.glScalef(prog * (this.getWidth() * 0.2F), TextWidget.smallFontScale * this.getHeight(), 1.0F);
                        gl.glVertexPointer(3, 5132, 0, quadVertices);
                        gl.glDrawArrays(5, 0, 4);
                        gl.glPopMatrix();
                        gl.glEnable(3553);
                        gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                        Nation movingNation = this.model.getCurrentNation();
                        if (this.currentState != this.previousState || movingNation != this.lastMovingNation) {
                            this.lastMovingNation = movingNation;
                            this.movingLabelLines = font.wrapText(
                                    this.model.getString(R.string.are_moving, movingNation.getName()),
                                    1.0F);
                        }
                        // labelY is half the difference between smallFontScale of the height and
                        // one line height. For example, height 480, scale 0.08 and line height 20
                        // give (38.4 - 20) / 2 = 9.2.
                        float labelY = (this.getHeight() * TextWidget.smallFontScale - font.getLineHeight()) / 2.0F;
                        font.drawLines(gl, this.movingLabelLines, 0.0F, labelY, this.getHeight());
                        gl.glDisable(3042);
                        try {
                            // State 4 waits movingFrameDelayMs per frame, 33 by default.
                            Thread.sleep(movingFrameDelayMs);
                        } catch (InterruptedException ignored) {
                        }
                        break;
                    }

                    case 5:
                        // State 5 draws only the map, with no matrix push and pop around it and no
                        // pause.
                        this.currentPlayer = this.model.getCurrentNation();
                        this.drawMap(gl, false);
                        break;

                    case 6:
                        gl.glPushMatrix();
                        this.drawMap(gl, false);
                        gl.glPopMatrix();
                        if (this.currentState != this.previousState) {
                            // The city is taken from the model once, on entry.
                            this.stateScreen = CityScreen.forCity(this.model.getCityForScreen());
                            this.stateScreen.setRenderer(this);
                        }
                        this.stateScreen.draw(gl);
                        sleepIdle();
                        break;

                    case 7:
                        gl.glPushMatrix();
                        this.drawMap(gl, false);
                        gl.glPopMatrix();
                        if (this.currentState != this.previousState) {
                            this.stateScreen = TutorialScreen.getInstance();
                            this.stateScreen.setRenderer(this);
                        }
                        this.stateScreen.draw(gl);
                        sleepIdle();
                        break;

                    case 8:
                        gl.glPushMatrix();
                        this.drawMap(gl, false);
                        gl.glPopMatrix();
                        if (this.currentState != this.previousState) {
                            this.stateScreen = ChoiceDialog.show(this.model.getDialogItems());
                            this.stateScreen.setRenderer(this);
                        }
                        this.stateScreen.draw(gl);
                        sleepIdle();
                        break;

                    case 9:
                        gl.glPushMatrix();
                        this.drawMap(gl, false);
                        gl.glPopMatrix();
                        if (this.currentState != this.previousState) {
                            // State 9 shows whatever dialog the controller holds, such as the
                            // end-turn confirmation that onTap sets.
                            this.stateScreen = this.gameFlow.getDialog();
                            this.stateScreen.setRenderer(this);
                        }
                        this.stateScreen.draw(gl);
                        sleepIdle();
                        break;

                    // State 10 shows the settings screen without the map behind it.
                    case 10:
                        if (this.currentState != this.previousState) {
                            this.stateScreen = GameSettingsScreen.getInstance();
                            this.stateScreen.setRenderer(this);
                        }
                        this.stateScreen.draw(gl);
                        sleepIdle();
                        break;

                    case 11:
                        gl.glPushMatrix();
                        this.drawMap(gl, false);
                        gl.glPopMatrix();
                        if (this.currentState != this.previousState) {
                            this.stateScreen = MetricsScreen.getInstance();
                            this.stateScreen.setRenderer(this);
                        }
                        this.stateScreen.draw(gl);
                        sleepIdle();
                        break;

                    case 12:
                        gl.glPushMatrix();
                        this.drawMap(gl, false);
                        gl.glPopMatrix();
                        if (this.currentState != this.previousState) {
                            this.stateScreen = ReportPanel.getInstance();
                            this.stateScreen.setRenderer(this);
                        }
                        this.stateScreen.draw(gl);
                        sleepIdle();
                        break;

                    // State 13 reuses the main menu screen in its loading form, and showLoading is
                    // called only on entry.
                    case 13:
                        if (this.currentState != this.previousState) {
                            this.stateScreen = MainMenuScreen.getInstance();
                            ((MainMenuScreen) this.stateScreen).showLoading(this);
                        }
                        this.stateScreen.draw(gl);
                        sleepIdle();
                        break;

                    // Any other state value draws nothing this frame.
                    default:
                        break;
                }

                this.model.rendering = false;
            }
        } catch (Exception e) {
            // Any exception in the frame is caught and logged with its toString, so the GL thread
            // goes on to the next frame.
            Log.d("EvraNex", "I just silently ate up an exception in GL rendering thread (if you see unexpected NullPointerExceptions here and are running Android 3.0.1, it is probably SurfaceFlinger corrupting heap while taking screenshots!): " + e.toString());
        }
    }


    /**
     * Timing values in milliseconds. applyAiSpeedSetting overwrites the three AI delays.
     */
    public static boolean showFps = false;
    public static int movingFrameDelayMs = 33;
    public static int idleSleepMs = 5;
    public static int stateSleepMs = 5;
    public static int aiMoveDelay = 1500;
    public static int aiBuildDelay = 500;
    public static int aiAttackDelay = 2500;

    /**
     * Leftmost column to draw. Columns are 0.751 apart, and one extra column on the left is
     * included; for example, panX -3.0 gives floor(3.995) - 1 = 2.
     */
    private int firstVisibleColumn() {
        return (int) Math.floor(-this.panX / 0.751F) - 1;
    }

    /**
     * Row the draw passes start from, counted back from getRows(). A negative quotient is clamped
     * to 0, so the result never exceeds the row count. For example, 40 rows and panY -4.2 give
     * floor(5.08) = 5, so row 35.
     */
    private int firstVisibleRow() {
        int row = (int) Math.floor(-this.panY / 0.826F);
        int clamped = row < 0 ? 0 : row;
        return this.mapModel.getRows() - clamped;
    }

    /**
     * Nation whose units show move counts and whose fog decides the status text. States 1, 4 and 5
     * set it.
     */
    public Nation currentPlayer = null;
    /**
     * Both start at -1, so the first frame of any state counts as entering it.
     */
    int previousState = -1;
    int currentState = -1;
    /**
     * Unit that the cached status text describes, or null when the text describes a tile.
     */
    MovableUnit statusUnit = null;
    /**
     * Screen drawn over the map, or instead of it, in the current state. Taps and drags in those
     * states are forwarded to it.
     */
    public Container stateScreen = null;

    /**
     * Draws nothing unless the map is loaded and the model is not busy. Otherwise it applies one
     * step of fling inertia, works out the visible column and row range, and draws in order:
     * terrain with rivers, edges and roads; borders and towns; labels; units; then the cursor,
     * marker, FPS text and HUD. Each tile pass moves the matrix relative to its previous tile, so
     * passes keep separate previous-tile variables.
     */
    private void drawMap(GL10 gl, boolean showHud) {
        if (this.mapModel.isLoaded() && !this.model.busy) {
            // Inertia step. The velocity decays linearly to zero over scrollDuration, and this
            // frame's distance is the average of the decay factors at the previous and current
            // times, times the elapsed fraction. For example, vx 1000, damping 0.5 and a step from
            // 100 to 116 ms give factors 0.8 and 0.768 and fraction 0.032, so offsetX = (400 +
            // 384) / 2 × 0.032 ≈ 12.5.
            long lastTime = this.lastScrollTime;
            this.lastScrollTime = System.currentTimeMillis();
            // lastScrollTime is updated on every call. A step runs only inside the fling window
            // and only after the clock has moved, because equal timestamps would give a zero step.
            if (this.lastScrollTime < this.scrollStartTime + this.scrollDuration && this.lastScrollTime > lastTime) {
                float lastFactor = 1.0F - (float) (lastTime - this.scrollStartTime) / this.scrollDuration;
                float currentFactor = 1.0F - (float) (this.lastScrollTime - this.scrollStartTime) / this.scrollDuration;
                float timeDelta = (float) (this.lastScrollTime - lastTime) / this.scrollDuration;
                float offsetX = (this.scrollVelocityX * lastFactor * this.scrollDamping + this.scrollVelocityX * currentFactor * this.scrollDamping) / 2.0F * timeDelta;
                float offsetY = timeDelta * ((lastFactor * this.scrollVelocityY * this.scrollDamping + currentFactor * this.scrollVelocityY * this.scrollDamping) / 2.0F);
                // Each axis is capped separately at maxScrollSpeed, keeping its sign.
                if (Math.abs(offsetX) > this.maxScrollSpeed) offsetX = offsetX < 0.0F ? -this.maxScrollSpeed : this.maxScrollSpeed;
                if (Math.abs(offsetY) > this.maxScrollSpeed) offsetY = offsetY < 0.0F ? -this.maxScrollSpeed : this.maxScrollSpeed;
                moveTo(offsetX + this.viewOffset.x, offsetY + this.viewOffset.y, this.mapModel.getRows());
                // When clampTo returns true, the fling stops: scrollStartTime becomes 0, which
                // puts every later time outside the window.
                if (this.clampTo(this.mapModel.getColumns(), this.mapModel.getRows())) {
                    this.scrollStartTime = 0L;
                }
            }
            // baseCol and baseRow are the reference tile that all relative moves start from.
            // lastCol reaches two columns and lastRow three rows beyond what fits at the current
            // zoom; for example, width 800 with getZoomScale 100 fits 10 columns, so lastCol is
            // firstCol + 12.
            int baseCol = firstVisibleColumn();
            int firstCol = firstVisibleColumn();
            float colWidth = getZoomScale() * 0.751F;
            int lastCol = firstCol + (int) (getWidth() / colWidth) + 2;
            int anchorRow = firstVisibleRow();
            float rowHeight = getZoomScale() * 0.826F;
            int lastRow = anchorRow - (int) (getHeight() / rowHeight) - 3;
            int baseRow = firstVisibleRow();
            float zoomLevel = this.zoom;
            // The screen is cleared here, so every caller gets a complete redraw.
            gl.glClear(16384);
            gl.glMatrixMode(5888);
            gl.glLoadIdentity();
            gl.glPushMatrix();
            // Map units are scaled by zoom and then shifted by the pan offsets at z -6. The -0.174
            // shift on y brings the hexes' bottom corners, which sit at y 0.174 in hexVertices,
            // down to the row line.
            gl.glScalef(zoomLevel, zoomLevel, 1.0F);
            gl.glEnable(3553);
            gl.glTranslatef(this.panX, this.panY - 0.17400002F, -6.0F);
            gl.glPushMatrix();
            int rows = this.mapModel.getRows();
            int columns = this.mapModel.getColumns();
            // Moves to the reference column's position. Odd columns sit 0.413 lower, half a row,
            // which matches setHoverTile.
            gl.glTranslatef(baseCol * 0.751F, (baseCol % 2 == 0 ? 0.0F : -0.413F) + (rows - baseRow - 1) * 0.826F, 0.0F);
            FogMap fogMap;
            // Fog for drawing: the current nation's map only in a hot-seat game and when that
            // nation has no controller. Otherwise it is always nations[0]'s map, so a controlled
            // nation's turn is shown as nations[0] sees it.
            if (this.model.isMultiplayer()) {
                Nation curPlayer = this.model.getCurrentNation();
                if (curPlayer.getController() == null) {
                    fogMap = curPlayer.getFogMap();
                } else {
                    fogMap = this.model.nations[0].getFogMap();
                }
            } else {
                fogMap = this.model.nations[0].getFogMap();
            }
            // Clamping keeps map lookups in range. baseCol and baseRow stay unclamped, so the
            // first relative move also covers the distance from the reference tile to the first
            // drawn tile.
            int fromCol;
            if (baseCol < 0) {
                fromCol = 0;
            } else {
                fromCol = baseCol;
            }
            if (lastCol >= columns) {
                lastCol = columns - 1;
            }
            if (lastRow < 0) {
                lastRow = 0;
            }
            int fromRow;
            if (baseRow >= rows) {
                fromRow = rows - 1;
            } else {
                fromRow = baseRow;
            }
            gl.glPushMatrix();
            // prevRow and prevCol record the tile the matrix was last moved to. Only drawn tiles
            // update them, so each move is relative to the previous drawn tile and tiles skipped
            // under fog level 0 cost nothing.
            int prevRow = baseRow;
            int prevCol = baseCol;

            for (int col = fromCol; col <= lastCol; ++col) {
                for (int row = fromRow; row >= lastRow; --row) {
                    int fogState = fogMap.getFogLevel(col, row);
                    // Fog level 0 draws nothing for the tile. Level 1 uses the grey variant
                    // (terrain id + 50) at half brightness. Level 2 is fully visible and also
                    // selects the coloured river, coast edge and road textures below.
                    if (fogState != 0) {
                        float driftOffset = 0.0F;
                        // Column parity gives the half-row stagger. An odd column step adds 0.413
                        // when landing on an even column and subtracts it when landing on an odd
                        // one; for example, going from column 2 to column 3 in the same row moves
                        // by (0.751, -0.413).
                        if ((col - prevCol) % 2 != 0) {
                            driftOffset = col % 2 == 0 ? 0.413F : -0.413F;
                        }
                        gl.glTranslatef((col - prevCol) * 0.751F, (prevRow - row) * 0.826F + driftOffset, 0.0F);
                        int tex = this.mapModel.getTerrain(col, row);
                        float dimMul = 1.0F;
                        if (fogState == 1) {
                            tex += 50;
                            dimMul = 0.5F;
                        }

                        // The map event can tint tiles: value 1 makes them half transparent, 2
                        // reddish and 3 greenish. Any other value draws them opaque with blending
                        // off.
                        MapEvent evt = this.model.getMapEvent();
                        int eventId = 0;
                        if (evt != null) {
                            eventId = evt.valueAt(col, row);
                        }

                        gl.glColor4x(65536, 65536, 65536, 65536);
                        if (eventId == 1) {
                            gl.glColor4x(65536, 65536, 65536, 32768);
                            gl.glEnable(3042);
                            gl.glBlendFunc(770, 771);
                        } else if (eventId == 2) {
                            gl.glColor4x(65536, 24576, 24576, 65536);
                            gl.glEnable(3042);
                        } else if (eventId == 3) {
                            gl.glColor4x(24576, 65536, 24576, 65536);
                            gl.glEnable(3042);
                        } else {
                            gl.glDisable(3042);
                        }

                        if (zoomLevel >= this.detailZoomThreshold) {
                            gl.glVertexPointer(3, 5132, 0, hexVertices);
                            // For event value 2 at detail zoom, an untextured reddish hex is drawn
                            // first. Blending then switches to 773/774 with a white colour, so the
                            // terrain texture combines with that fill.
                            if (eventId == 2) {
                                gl.glDisable(3553);
                                gl.glDisable(3042);
                                gl.glColor4x(65536, 24576, 24576, 49152);
                                gl.glDrawArrays(5, 0, 6);
                                gl.glEnable(3042);
                                gl.glBlendFunc(773, 774);
                                gl.glColor4x(65536, 65536, 65536, 65536);
                            }

                            gl.glEnable(3553);
                            gl.glTexCoordPointer(2, 5132, 0, hexTexCoords);
                            gl.glBindTexture(3553, textureIds[tex]);
                            gl.glDrawArrays(5, 0, 6);
                        } else {
                            // Below the detail zoom each hex gets one flat colour per terrain
                            // group. The grey +50 ids share their group's colour, and dimMul
                            // halves the RGB for fog level 1. Ids that no case matches keep the
                            // colour set above.
                            gl.glDisable(3553);
                            switch (tex) {
                                case 0:
                                case 50:
                                    gl.glColor4f(0.2F * dimMul, 0.33F * dimMul, dimMul * 0.51F, 1.0F);
                                    break;
                                case 1:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 51:
                                case 57:
                                case 58:
                                case 59:
                                case 60:
                                    gl.glColor4f(0.38F * dimMul, 0.65F * dimMul, dimMul * 0.21F, 1.0F);
                                    break;
                                case 2:
                                case 52:
                                    gl.glColor4f(0.75F * dimMul, 0.75F * dimMul, dimMul * 0.75F, 1.0F);
                                    break;
                                case 3:
                                case 53:
                                    gl.glColor4f(0.22F * dimMul, 0.46F * dimMul, dimMul * 0.76F, 1.0F);
                                    break;
                                case 4:
                                case 54:
                                    gl.glColor4f(0.9F * dimMul, 0.74F * dimMul, dimMul * 0.59F, 1.0F);
                                    break;
                                case 5:
                                case 20:
                                case 21:
                                case 22:
                                case 23:
                                case 55:
                                case 70:
                                case 71:
                                case 72:
                                case 73:
                                    gl.glColor4f(0.29F * dimMul, 0.56F * dimMul, dimMul * 0.14F, 1.0F);
                                    break;
                                case 6:
                                case 56:
                                    gl.glColor4f(0.79F * dimMul, 0.67F * dimMul, dimMul * 0.21F, 1.0F);
                                    break;
                                default:
                                    break;
                            }

                            gl.glVertexPointer(3, 5132, 0, hexVertices);
                            gl.glDrawArrays(5, 0, 6);
                        }

                        // Blending left on by an event tint is turned off before the overlays.
                        if (evt != null) {
                            gl.glDisable(3042);
                        }

                        // Terrain 3, and its grey form 53, gets no river overlay.
                        if (tex != 3 && tex != 53) {
                            boolean riverVisible = fogState == 2;
                            int riverMask = this.mapModel.getRiverMask(col, row);
                            if (riverMask != 0) {
                                gl.glEnable(3553);
                                gl.glEnable(3042);
                                gl.glBlendFunc(770, 771);
                                int riverId;
                                if (riverVisible) {
                                    riverId = riverTextures[riverMask];
                                } else {
                                    riverId = grayRiverTextures[riverMask];
                                }

                                if (riverId != -1) {
                                    gl.glColor4x(65536, 65536, 65536, 65536);
                                    gl.glBindTexture(3553, riverId);
                                    gl.glTexCoordPointer(2, 5132, 0, hexTexCoords);
                                    gl.glVertexPointer(3, 5132, 0, hexVertices);
                                    gl.glDrawArrays(5, 0, 6);
                                }
                            }
                        }

                        // One strip is drawn for each set edge bit, with slot 45 in full view or
                        // slot 46 under fog level 1, using flatTexCoords.
                        boolean edgeVisible = fogState == 2;
                        gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                        gl.glEnable(3553);
                        gl.glBindTexture(3553, edgeVisible ? textureIds[45] : textureIds[46]);
                        gl.glTexCoordPointer(2, 5132, 0, flatTexCoords);
                        // edge mask bits: 1 N, 2 NE, 4 SE, 8 S, 16 SW, 32 NW
                        int edges = this.mapModel.getEdgeMask(col, row);
                        if (edges != 0) {
                            gl.glEnable(3042);
                            gl.glBlendFunc(770, 771);
                            if ((edges & 1) != 0) {
                                drawQuad(gl, borderVerticesN);
                            }
                            if ((edges & 2) != 0) {
                                drawQuad(gl, borderVerticesNE);
                            }
                            if ((edges & 4) != 0) {
                                drawQuad(gl, borderVerticesSE);
                            }
                            if ((edges & 8) != 0) {
                                drawQuad(gl, borderVerticesS);
                            }
                            if ((edges & 16) != 0) {
                                drawQuad(gl, borderVerticesSW);
                            }
                            if ((edges & 32) != 0) {
                                drawQuad(gl, borderVerticesNW);
                            }
                            gl.glDisable(3042);
                        }

                        boolean roadVisible = fogState == 2;
                        int roads = this.mapModel.getRoadMask(col, row);
                        // Road masks index the 64-entry tables that onSurfaceCreated fills with
                        // -1; a mask without a texture is skipped.
                        if (roads != 0) {
                            int roadId;
                            if (roadVisible) {
                                roadId = roadTextures[roads];
                            } else {
                                roadId = grayRoadTextures[roads];
                            }

                            if (roadId != -1) {
                                gl.glEnable(3553);
                                gl.glEnable(3042);
                                gl.glBlendFunc(770, 771);
                                gl.glColor4x(65536, 65536, 65536, 65536);
                                gl.glBindTexture(3553, roadId);
                                gl.glTexCoordPointer(2, 5132, 0, hexTexCoords);
                                gl.glVertexPointer(3, 5132, 0, hexVertices);
                                gl.glDrawArrays(5, 0, 6);
                            }
                        }

                        prevRow = row;
                        prevCol = col;
                    }
                }
            }

            // Second pass, for territory borders and towns. It restarts from the reference tile
            // with its own previous-tile pair and moves at every tile, whatever its fog level.
            gl.glPopMatrix();
            gl.glPushMatrix();
            int ownerPrevRow = baseRow;
            int ownerPrevCol = baseCol;

            for (int col = fromCol; col <= lastCol; ++col) {
                for (int row = fromRow; row >= lastRow; --row) {
                    int fogState = fogMap.getFogLevel(col, row);
                    float driftOffset = 0.0F;
                    if ((col - ownerPrevCol) % 2 != 0) {
                        driftOffset = col % 2 == 0 ? 0.413F : -0.413F;
                    }

                    gl.glTranslatef((col - ownerPrevCol) * 0.751F, driftOffset + (ownerPrevRow - row) * 0.826F, 0.0F);
                    // Borders are drawn only on fully visible tiles, using slot 196 as the
                    // texture. A side is coloured with this tile's owner when the neighbour has a
                    // different owner or none, because equals then gets null.
                    if (fogState == 2 && zoomLevel >= 0.9F) {
                        gl.glEnable(3553);
                        gl.glBindTexture(3553, textureIds[196]);
                        gl.glTexCoordPointer(2, 5132, 0, flatTexCoords);
                        gl.glEnable(3042);
                        gl.glBlendFunc(770, 771);
                        Nation cityOwner = this.mapModel.getOwnerAt(col, row);
                        if (cityOwner != null) {
                            // In each adjacent column, getNeighborRow gives one neighbouring row
                            // and that row plus one gives the other. They pair with the NW and NE
                            // strips and with the SW and SE strips. Rows outside 0 to rows-1 are
                            // skipped, and so are neighbours past the map's first or last column.
                            if (col > 0) {
                                int neighborCol = col - 1;
                                int neighborRow = MapUtil.getNeighborRow(col, row);
                                if (neighborRow >= 0 && !cityOwner.equals(this.mapModel.getOwnerAt(neighborCol, neighborRow))) {
                                    drawColoredQuad(gl, cityOwner, borderVerticesNW);
                                }
                                neighborRow++;
                                if (neighborRow < rows && !cityOwner.equals(this.mapModel.getOwnerAt(neighborCol, neighborRow))) {
                                    drawColoredQuad(gl, cityOwner, borderVerticesSW);
                                }
                            }

                            if (col < columns - 1) {
                                int neighborCol = col + 1;
                                int neighborRow = MapUtil.getNeighborRow(col, row);
                                if (neighborRow >= 0 && !cityOwner.equals(this.mapModel.getOwnerAt(neighborCol, neighborRow))) {
                                    drawColoredQuad(gl, cityOwner, borderVerticesNE);
                                }
                                neighborRow++;
                                if (neighborRow < rows && !cityOwner.equals(this.mapModel.getOwnerAt(neighborCol, neighborRow))) {
                                    drawColoredQuad(gl, cityOwner, borderVerticesSE);
                                }
                            }

                            if (row > 0) {
                                int neighborRow = row - 1;
                                if (neighborRow >= 0 && !cityOwner.equals(this.mapModel.getOwnerAt(col, neighborRow))) {
                                    drawColoredQuad(gl, cityOwner, borderVerticesN);
                                }
                            }

                            if (row < rows - 1) {
                                int neighborRow = row + 1;
                                if (neighborRow < rows && !cityOwner.equals(this.mapModel.getOwnerAt(col, neighborRow))) {
                                    drawColoredQuad(gl, cityOwner, borderVerticesS);
                                }
                            }
                        }

                        gl.glDisable(3042);
                    }

                    // Towns on tiles that are not fog level 0. Every cell found here is cast to
                    // Town. Populated towns use slot 80, or 90 under fog, and the rest use slot
                    // 82, or 92 under fog.
                    if (fogState != 0 && zoomLevel >= 0.9F) {
                        boolean cellVisible;
                        if (fogState == 2) {
                            cellVisible = true;
                        } else {
                            cellVisible = false;
                        }
                        MapCell cell = this.mapModel.getCellAt(col, row);
                        if (cell != null) {
                            gl.glEnable(3553);
                            gl.glEnable(3042);
                            gl.glBlendFunc(770, 771);
                            gl.glColor4x(65536, 65536, 65536, 65536);
                            if (((Town) cell).getPopulation() > 0) {
                                if (cellVisible) {
                                    gl.glBindTexture(3553, textureIds[80]);
                                } else {
                                    gl.glBindTexture(3553, textureIds[90]);
                                }
                            } else if (cellVisible) {
                                gl.glBindTexture(3553, textureIds[82]);
                            } else {
                                gl.glBindTexture(3553, textureIds[92]);
                            }
                            gl.glTexCoordPointer(2, 5132, 0, hexTexCoords);
                            gl.glVertexPointer(3, 5132, 0, hexVertices);
                            gl.glDrawArrays(5, 0, 6);
                            gl.glDisable(3042);
                        }
                    }

                    ownerPrevRow = row;
                    ownerPrevCol = col;
                }
            }

            gl.glPopMatrix();
            // Third pass, only at or above the label zoom. The matrix moves only at tiles that
            // hold a cell, so labelPrevRow and labelPrevCol follow the last such tile.
            if (zoomLevel >= this.labelZoomThreshold) {
                gl.glPushMatrix();
                int labelPrevRow = baseRow;
                int labelPrevCol = baseCol;

                for (int col = fromCol; col <= lastCol; ++col) {
                    for (int row = fromRow; row >= lastRow; --row) {
                        if (this.mapModel.getCellAt(col, row) != null) {
                            float driftOffset = 0.0F;
                            if ((col - labelPrevCol) % 2 != 0) {
                                driftOffset = col % 2 == 0 ? 0.413F : -0.413F;
                            }

                            gl.glTranslatef((col - labelPrevCol) * 0.751F, driftOffset + (labelPrevRow - row) * 0.826F, 0.0F);
                            boolean townVisible = fogMap.isVisible(col, row);
                            MapCell cell = this.mapModel.getCellAt(col, row);
                            if (cell != null && cell instanceof Town) {
                                Town town = (Town) cell;
                                // Towns whose name starts with '#' get no label.
                                if (town.getName().charAt(0) != '#') {
                                    gl.glPushMatrix();
                                    gl.glEnable(3042);
                                    gl.glDisable(3553);
                                    String cityName;
                                    // The current label is shown only for visible towns with
                                    // population, and every other town shows its plain name.
                                    if (townVisible && town.getPopulation() > 0) {
                                        cityName = town.getLabel();
                                    } else {
                                        cityName = town.getName();
                                    }

                                    // The backdrop is stringWidth / cityLabelScale wide and one
                                    // cell height tall at the same scale. It is placed so the text
                                    // is centred on x 0.5 of the hex and 0.15 below its base.
                                    float stringWidth = font.measureWidth(cityName);
                                    gl.glTranslatef(0.5F - stringWidth / 2.0F / cityLabelScale, -0.15F, 0.0F);
                                    gl.glPushMatrix();
                                    gl.glColor4f(0.15F, 0.15F, 0.15F, 0.8F);
                                    gl.glScalef(stringWidth / cityLabelScale, 1.0F / cityLabelScale * font.getCellHeight(), 1.0F);
                                    gl.glVertexPointer(3, 5132, 0, quadVertices);
                                    gl.glDrawArrays(5, 0, 4);
                                    gl.glPopMatrix();
                                    gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                                    gl.glEnable(3553);
                                    font.drawScaled(gl, cityName, 1.0F / cityLabelScale, true);
                                    gl.glPopMatrix();
                                    gl.glDisable(3042);
                                }
                            }

                            labelPrevRow = row;
                            labelPrevCol = col;
                        }
                    }
                }

                gl.glPopMatrix();
            }

            // Fourth pass, for units. It uses fromCol as its loop variable and baseRow and baseCol
            // as its previous-tile pair, so none of them keep their range values afterwards.
            gl.glPushMatrix();

            for (; fromCol <= lastCol; ++fromCol) {
                for (int row = fromRow; row >= lastRow; --row) {
                    // Only tiles holding a unit or a cell, and visible in fogMap, are drawn or
                    // moved to.
                    boolean visibility = false;
                    if (this.mapModel.getUnitAt(fromCol, row) != null || this.mapModel.getCellAt(fromCol, row) != null) {
                        visibility = fogMap.isVisible(fromCol, row);
                    }

                    if (visibility) {
                        float driftOffset = 0.0F;
                        if ((fromCol - baseCol) % 2 != 0) {
                            driftOffset = fromCol % 2 == 0 ? 0.413F : -0.413F;
                        }

                        gl.glTranslatef((fromCol - baseCol) * 0.751F, (baseRow - row) * 0.826F + driftOffset, 0.0F);
                        if (zoomLevel >= 0.9F) {
                            // lookupTypeId returns -1 when there is no unit icon to draw.
                            // Otherwise the value goes through iconIdForType to pick the icon
                            // slot.
                            int unitType = MovableUnit.lookupTypeId(fromCol, row);
                            if (unitType != -1) {
                                MovableUnit unit = this.mapModel.getUnitAt(fromCol, row);
                                gl.glEnable(3553);
                                gl.glEnable(3042);
                                // With showOwnership on, the owner's colour is drawn first through
                                // the slot 197 mask with blend 768/771. The icon is then drawn
                                // over it with the default blend and a white colour.
                                if (this.model.showOwnership && unit != null) {
                                    Nation owner = unit.getOwner();
                                    if (owner != null) {
                                        gl.glBlendFunc(768, 771);
                                        int ownerColor = owner.getColor();
                                        gl.glColor4x((0xff0000 & ownerColor) >> 8, 0xff00 & ownerColor, (ownerColor & 0xff) << 8, 65535);
                                        gl.glBindTexture(3553, textureIds[197]);
                                        gl.glTexCoordPointer(2, 5132, 0, hexTexCoords);
                                        gl.glVertexPointer(3, 5132, 0, hexVertices);
                                        gl.glDrawArrays(5, 0, 6);
                                    }
                                }

                                gl.glBlendFunc(770, 771);
                                gl.glColor4x(65536, 65536, 65536, 65536);
                                int iconId = iconIdForType(unitType);
                                gl.glBindTexture(3553, textureIds[iconId]);
                                gl.glTexCoordPointer(2, 5132, 0, hexTexCoords);
                                gl.glVertexPointer(3, 5132, 0, hexVertices);
                                gl.glDrawArrays(5, 0, 6);
                                if (unit != null) {
                                    // A disabled unit gets slot 198 drawn over the quad area with
                                    // markerTexCoords.
                                    if (unit.isDisabled()) {
                                        gl.glBindTexture(3553, textureIds[198]);
                                        gl.glVertexPointer(3, 5132, 0, quadVertices);
                                        gl.glTexCoordPointer(2, 5132, 0, markerTexCoords);
                                        gl.glDrawArrays(5, 0, 4);
                                    }

                                    // Only the current player's units show a remaining-move count,
                                    // capped at 20.
                                    if (unit.getOwner().equals(this.currentPlayer)) {
                                        int moves = unit.getRemainingMoves();
                                        if (moves > 20) {
                                            moves = 20;
                                        }

                                        gl.glDisable(3553);
                                        // The count is centred on x 0.12 and raised 0.214. The
                                        // move is undone afterwards because this pass's later
                                        // moves are relative to the tile origin.
                                        float moveLabelWidth = this.numberLabelWidths[moves] / unitScale;
                                        float moveLabelX = 0.120000005F - moveLabelWidth / 2.0F;
                                        gl.glTranslatef(moveLabelX, 0.21400002F, 0.0F);
                                        gl.glEnable(3042);
                                        gl.glPushMatrix();
                                        gl.glColor4f(0.15F, 0.15F, 0.15F, 0.8F);
                                        gl.glScalef(moveLabelWidth, 1.0F / unitScale * font.getCellHeight(), 1.0F);
                                        gl.glVertexPointer(3, 5132, 0, quadVertices);
                                        gl.glDrawArrays(5, 0, 4);
                                        gl.glPopMatrix();
                                        gl.glEnable(3553);
                                        // The count is green when moves equal the maximum, yellow
                                        // when some are left, and grey at zero.
                                        if (moves == unit.getMaxMoves()) {
                                            gl.glColor4f(0.3F, 1.0F, 0.3F, 1.0F);
                                        } else if (moves > 0) {
                                            gl.glColor4f(1.0F, 1.0F, 0.3F, 1.0F);
                                        } else {
                                            gl.glColor4f(0.5F, 0.5F, 0.5F, 1.0F);
                                        }

                                        font.drawScaled(gl, this.numberLabels[moves], 1.0F / unitScale, false);
                                        gl.glTranslatef(-moveLabelX, -0.21400002F, 0.0F);
                                    }

                                    gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                                    gl.glTexCoordPointer(2, 5132, 0, tileTexCoords);
                                    gl.glEnable(3553);
                                    gl.glPushMatrix();
                                    gl.glTranslatef(0.02F, 0.574F, 0.0F);
                                    gl.glVertexPointer(3, 5132, 0, markerVertices);
                                    // Health segments stack upward 0.09 apart. Segments below the
                                    // health value use slot 87, and the rest up to getMaxHealth
                                    // use slot 86. For example, max 4 and health 2 give two of
                                    // slot 87 then two of slot 86, and health at or above the
                                    // maximum leaves all of them in slot 87.
                                    int health = unit.getHealth();
                                    gl.glBindTexture(3553, textureIds[87]);

                                    for (int segment = 0; segment < unit.getMaxHealth(); ++segment) {
                                        if (segment == health) {
                                            gl.glBindTexture(3553, textureIds[86]);
                                        }

                                        gl.glDrawArrays(5, 0, 4);
                                        gl.glTranslatef(0.0F, 0.09F, 0.0F);
                                    }

                                    gl.glPopMatrix();
                                    // The veteran stripe goes at y -0.06 + (max health - 3) × 0.09
                                    // + 0.904 above x 0.02; max health 3 gives 0.844 and max
                                    // health 5 gives 1.024. Elite units get a second stripe 0.06
                                    // higher.
                                    if (unit.isVeteran()) {
                                        gl.glEnable(3042);
                                        gl.glPushMatrix();
                                        gl.glTranslatef(0.02F, -0.06F + (unit.getMaxHealth() - 3) * 0.09F, 0.0F);
                                        gl.glEnable(3553);
                                        gl.glTexCoordPointer(2, 5132, 0, tileTexCoords);
                                        gl.glBindTexture(3553, textureIds[85]);
                                        gl.glTranslatef(0.0F, 0.90400004F, 0.0F);
                                        gl.glVertexPointer(3, 5132, 0, markerVertices);
                                        gl.glDrawArrays(5, 0, 4);
                                        if (unit.isElite()) {
                                            gl.glTranslatef(0.0F, 0.06F, 0.0F);
                                            gl.glDrawArrays(5, 0, 4);
                                        }

                                        gl.glPopMatrix();
                                    }

                                    gl.glDisable(3042);
                                }
                            }

                            // The previous-tile pair moves to this tile in both branches, so the
                            // next relative move starts from here.
                            baseRow = row;
                            baseCol = fromCol;
                        } else {
                            // Below zoom 0.9 a unit is drawn only as a triangle in its owner's
                            // colour; a unit with no owner keeps the current colour.
                            MovableUnit unit = this.mapModel.getUnitAt(fromCol, row);
                            if (unit != null) {
                                gl.glDisable(3553);
                                Nation owner = unit.getOwner();
                                if (owner != null) {
                                    int ownerColor = owner.getColor();
                                    gl.glColor4x((0xff0000 & ownerColor) >> 8, 0xff00 & ownerColor, (ownerColor & 0xff) << 8, 65535);
                                }

                                gl.glVertexPointer(3, 5132, 0, triangleVertices);
                                gl.glDrawArrays(5, 0, 3);
                            }

                            baseRow = row;
                            baseCol = fromCol;
                        }
                    }
                }
            }

            // Pops the unit pass and the reference-tile matrix. Only zoom and pan remain, so the
            // cursor and marker below use absolute map coordinates.
            gl.glPopMatrix();
            gl.glPopMatrix();
            // The model cursor uses slot 200 at the model's cursorX, cursorY, slightly in front at
            // z 0.01.
            if (this.model.showCursor) {
                gl.glPushMatrix();
                gl.glTranslatef(this.model.cursorX, this.model.cursorY, 0.01F);
                gl.glEnable(3553);
                gl.glBindTexture(3553, textureIds[200]);
                gl.glColor4x(65536, 65536, 65536, 65536);
                gl.glEnable(3042);
                gl.glTexCoordPointer(2, 5132, 0, coastShapeB);
                gl.glVertexPointer(3, 5132, 0, quadVertices);
                gl.glDrawArrays(5, 0, 4);
                gl.glPopMatrix();
            }

            long now = System.currentTimeMillis();
            // The marker frame advances when more than 41 ms have passed, cycling 0 to 5 with
            // blinkFrameCount 6. A slow frame still advances by only one step.
            if (this.lastBlinkTime < now - 41L) {
                ++this.blinkFrame;
                if (this.blinkFrame >= this.blinkFrameCount) {
                    this.blinkFrame = 0;
                }

                this.lastBlinkTime = now;
            }

            // The marker is drawn at the position setHoverTile stored. The pop that follows
            // removes the zoom and pan matrix pushed at the start.
            gl.glTranslatef(this.cursorPosition.x, this.cursorPosition.y, 0.01F);
            gl.glEnable(3553);
            gl.glBindTexture(3553, textureIds[this.blinkFrame + 153]);
            gl.glColor4x(65536, 65536, 65536, 65536);
            gl.glEnable(3042);
            gl.glTexCoordPointer(2, 5132, 0, hexTexCoords);
            gl.glVertexPointer(3, 5132, 0, hexVertices);
            gl.glDrawArrays(5, 0, 6);
            gl.glPopMatrix();
            // Everything after this is drawn in screen pixels at z -5.99.
            gl.glTranslatef(0.0F, 0.0F, -5.99F);
            gl.glEnable(3553);
            gl.glEnable(3042);
            if (showFps) {
                // FPS is the frame count over a window longer than one second. For example, 60
                // frames in 1050 ms give ≈ 57.1, and '5' and '7' are written into positions 4 and
                // 5 as ASCII digits, with 48 being '0'.
                this.frameCount += 1L;
                long elapsed = System.currentTimeMillis() - this.fpsTimer;
                if (elapsed > 1000L) {
                    this.fpsValue = this.frameCount * 1000.0F / elapsed;
                    this.fpsTimer = System.currentTimeMillis();
                    this.frameCount = 0L;
                }

                int tens = (int) this.fpsValue / 10;
                int ones = (int) this.fpsValue % 10;
                this.fpsText.setCharAt(4, (char) (tens + 48));
                this.fpsText.setCharAt(5, (char) (ones + 48));
                font.drawBuffer(gl, this.fpsText);
            }

            // The HUD has six buttons, slots 201 to 206, stacked down from the top edge at x 0.
            // Each quad is 128/80 of a band tall but steps down only 0.625 = 80/128 of its own
            // height, exactly one band, so neighbouring quads overlap and the bands match onTap's
            // tests.
            if (showHud) {
                gl.glPushMatrix();
                gl.glMatrixMode(5888);
                gl.glLoadIdentity();
                gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                gl.glTranslatef(0.0F, 0.0F, -5.99F);
                gl.glEnable(3553);
                gl.glEnable(3042);
                gl.glBlendFunc(770, 771);
                gl.glTranslatef(0.0F, (1.0F - this.hudBarHeight * this.uiScale * 128.0F / 80.0F) * this.getHeight(), 0.0F);
                gl.glScalef(this.getWidth() * this.hudWidthFactor * this.uiScale, this.getHeight() * this.hudBarHeight * this.uiScale * 128.0F / 80.0F, 1.0F);
                gl.glTexCoordPointer(2, 5132, 0, markerTexCoords);

                for (int button = 0; button < 6; ++button) {
                    gl.glBindTexture(3553, textureIds[button + 201]);
                    gl.glVertexPointer(3, 5132, 0, quadVertices);
                    gl.glDrawArrays(5, 0, 4);
                    gl.glTranslatef(0.0F, -0.625F, 0.0F);
                }

                gl.glPopMatrix();
            }

            gl.glDisable(3042);
        }
    }

    /**
     * Records the picked tile and places the marker at its absolute map position: x = column ×
     * 0.751 and y = (rows - row - 1) × 0.826, with odd columns 0.413 lower. For example, column 3,
     * row 5 with 40 rows gives x 2.253 and y = 34 × 0.826 - 0.413 = 27.671.
     */
    private void setHoverTile(int x, int y) {
        this.cursorPosition.x = x * 0.751F;
        this.hoverX = x;
        this.hoverY = y;
        if (x % 2 == 0) {
            this.cursorPosition.y = (this.mapModel.getRows() - y) * 0.826F - 0.826F;
        } else {
            this.cursorPosition.y = (this.mapModel.getRows() - y) * 0.826F - 0.413F - 0.826F;
        }
    }

    /**
     * Forwards a drag only to the current state screen, with y flipped so it counts from the
     * bottom. With no screen, as in state 1, the drag does nothing here.
     */
    public final void onDragMove(float x, float y) {
        if (this.stateScreen != null) {
            this.stateScreen.handleTouch(x, this.getHeight() - y);
        }
    }

    /**
     * Handles a tap in screen pixels, with y counted from the top. State 11 returns to the map,
     * menu and dialog states pass the tap to stateScreen, and every other state treats it as a map
     * or HUD tap.
     */
    public final void onTap(float x, float y) {
        if (this.model == null) {
            Log.d("EvraNex", "tap event detected before model was initialized, ignoring.");
        } else {
            // States 0, 2, 3, 6, 7, 8, 9, 10 and 12 pass taps to the screen. Every other state,
            // including 4, 5 and 13, reaches the map and HUD branch.
            int state = this.model.getState();
            if (state == 11) {
                this.model.setState(1);
            } else if (state != 0 && state != 2 && state != 6 && state != 7 && state != 12 && state != 3 && state != 8 && state != 10 && state != 9) {
                // The HUD takes the tap only in state 1 with hudEnabled, when x is inside the
                // button column and y is within the six bands; anything else is a map tap.
                if (state != 1 || !hudEnabled || !(x < this.hudWidthFactor * this.getWidth() * this.uiScale) || !(y < 6.0F * this.hudBarHeight * this.getHeight() * this.uiScale)) {
                    // Dividing by zoom and subtracting the pan undoes drawMap's
                    // scale-then-translate. y is flipped first because taps count from the top.
                    float tz = this.zoom;
                    float ty = this.getHeight() - y;
                    float tx = x / tz - this.panX;
                    ty = ty / tz - this.panY;
                    this.touchPoint.set(tx, ty);
                    PointF ptile = this.touchPoint;
                    Point ctile = this.touchTile;
                    int rows = this.mapModel.getRows();
                    // The first guess takes the column from x and the row from y, with odd columns
                    // shifted by half a row.
                    ctile.x = (int) Math.floor(ptile.x / 0.751F);
                    float localY = ptile.y - (ctile.x % 2 == 0 ? 0.0F : 0.413F);
                    float tileY = rows - localY / 0.826F;
                    ctile.y = (int) (ctile.x % 2 == 1 ? tileY - 1.0F : tileY);
                    // ofsY is the height within the row band. Near the slanted sides, x is shifted
                    // by 3/5 of (0.3755 - ofsY) or (ofsY - 0.3755). If that lands in another
                    // column, the tap belongs there, and the row moves by one when that column's
                    // stagger requires it.
                    float ofsY = (ptile.y - (ctile.x % 2 == 0 ? 0.0F : 0.413F)) % 0.826F;
                    int col;
                    // For example, with 10 rows and map point (0.77, 1.0): the first guess is
                    // column 1, localY 0.587 and tileY ≈ 9.29, so row 8. ofsY 0.587 takes the else
                    // branch, x becomes 0.77 - 0.127 ≈ 0.643 and the column becomes 0, which is
                    // even, so the row stays 8 and the tap picks (0, 8).
                    if (ofsY < 0.413F) {
                        col = (int) Math.floor((ptile.x - (0.3755F - ofsY) * 3.0F / 5.0F) / 0.751F);
                        if (col != ctile.x) {
                            ctile.x = col;
                            if (col % 2 == 0) {
                                ++ctile.y;
                            }
                        }
                    } else {
                        col = (int) Math.floor((ptile.x - (ofsY - 0.3755F) * 3.0F / 5.0F) / 0.751F);
                        if (col != ctile.x) {
                            ctile.x = col;
                            if (col % 2 == 1) {
                                --ctile.y;
                            }
                        }
                    }

                    this.setHoverTile(ctile.x, ctile.y);
                    if (state == 1) {
                        // In state 1 at zoom 0.9 or more, taps outside the map are dropped. Own
                        // units scroll into view only with centerOnSelect. Empty tiles scroll when
                        // no army is selected or centerAfterMove is set, and only with
                        // tapSelectEnabled. onTileSelected returning false skips the final scroll.
                        if (tz >= 0.9F) {
                            if (ctile.x < 0 || ctile.y < 0 || ctile.x >= this.mapModel.getColumns() || ctile.y >= this.mapModel.getRows()) {
                                return;
                            }

                            MovableUnit unit = this.mapModel.getUnitAt(ctile.x, ctile.y);
                            if (unit != null) {
                                if (this.model.centerOnSelect && unit.getOwner().equals(this.model.getCurrentNation())) {
                                    this.scrollToTile(ctile.x, ctile.y);
                                }
                            } else if ((this.gameFlow.getSelectedArmy() == null || this.model.centerAfterMove)
                                    && tapSelectEnabled) {
                                this.scrollToTile(ctile.x, ctile.y);
                            }

                            if (!this.gameFlow.onTileSelected(ctile.x, ctile.y)) {
                                return;
                            }
                        } else if (ctile.x < 0 || ctile.y < 0 || ctile.x >= this.mapModel.getColumns() || ctile.y >= this.mapModel.getRows()) {
                            return;
                        }
                    }

                    // In states other than 1, this scroll runs for whatever tile was picked.
                    this.scrollToTile(ctile.x, ctile.y);
                } else if (y < this.hudBarHeight * this.getHeight() * this.uiScale) {
                    // HUD bands from the top are: tutorial screen (state 7), zoom in, zoom out,
                    // next army, save and go to the main menu, and end turn. For example, a band
                    // of 0.166 × 480 × 1.0 ≈ 79.7 px puts a tap at y 100 in the second band, which
                    // zooms in.
                    this.model.setState(7);
                } else if (y < 2.0F * this.hudBarHeight * this.getHeight() * this.uiScale) {
                    // Zooming multiplies or divides the current zoom scale by 1.2, so 100 becomes
                    // 120 or about 83.3.
                    this.zoomTo(1.2F * this.getZoomScale(), this.mapModel.getRows());
                } else if (y < this.hudBarHeight * 3.0F * this.getHeight() * this.uiScale) {
                    this.zoomTo(this.getZoomScale() / 1.2F, this.mapModel.getRows());
                } else if (y < 4.0F * this.hudBarHeight * this.getHeight() * this.uiScale) {
                    this.gameFlow.cycleToNextArmy();
                } else if (y < this.hudBarHeight * 5.0F * this.getHeight() * this.uiScale) {
                    // The game is saved before the state changes to the main menu.
                    this.model.saveState(this.model.getPreferences(), this);
                    this.model.setState(0);
                } else if (y < 6.0F * this.hudBarHeight * this.getHeight() * this.uiScale) {
                    this.model.setCurrentEvent(null);
                    this.model.saveState(this.model.getPreferences(), this);
                    // The map event is cleared first. With confirmEndTurn, confirmation goes
                    // through a state 9 dialog; otherwise the turn ends at once.
                    if (this.model.confirmEndTurn) {
                        this.gameFlow.setDialog(MessageDialog.of("$666Are you sure that you want to end your turn?", -1, "End turn", new EndTurnAction()));
                        this.model.setState(9);
                    } else {
                        this.gameFlow.startAiTurn();
                    }
                }
            } else {
                // The tap goes to the current screen with y flipped. A tap that arrives before any
                // screen exists is dropped.
                Container screen = this.stateScreen;
                if (screen != null) {
                    screen.handleClick(x, this.getHeight() - y);
                }
            }
        }
    }

    /**
     * Starts fling inertia. Both timestamps are set to now, so drawMap's first step waits until
     * the clock moves, and the fling then lasts scrollDuration ms.
     */
    public final void startScroll(float vx, float vy) {
        this.scrollVelocityX = vx;
        this.scrollVelocityY = vy;
        this.lastScrollTime = System.currentTimeMillis();
        this.scrollStartTime = System.currentTimeMillis();
    }

    /**
     * These wrappers pass the map's row count, and for clamping its column count, to the Viewport
     * methods. fitMapToView ignores clampTo's result.
     */
    public final void scrollToTile(int col, int row) {
        super.moveToTile(col, row, this.mapModel.getRows());
    }

    public final void scrollToPoint(float centerX, float centerY) {
        super.moveTo(centerX, centerY, this.mapModel.getRows());
    }

    public final void setZoom(float zoom) {
        super.zoomTo(zoom, this.mapModel.getRows());
    }

    public final void fitMapToView() {
        super.clampTo(this.mapModel.getColumns(), this.mapModel.getRows());
    }
}
