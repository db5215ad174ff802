/*
 * Drives the app on a simulated 1280x720 device. Each test gets a fresh Device from launch and
 * reaches a screen through pixel taps, which Device turns into touch events and frames. Results
 * are read back from the renderer's stateScreen, the Game state and widgets' private fields, which
 * get reaches by reflection. Map taps go through screenOf, which turns a tile into a screen pixel
 * from the renderer's public scroll position and zoom; tapTile then checks that the renderer's
 * hover tile agrees. The last two tests check Viewport and the widgets directly, with no taps.
 */
package com.evranex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PointF;

import com.evranex.engine.ui.Viewport;
import com.evranex.game.Game;
import com.evranex.game.GameController;
import com.evranex.model.city.MovableUnit;
import com.evranex.ui.layout.Container;
import com.evranex.ui.widget.Label;
import com.evranex.ui.widget.Widget;
import com.evranex.view.battle.MainMenuScreen;
import com.evranex.view.battle.TutorialScreen;
import com.evranex.view.widget.Backdrop;
import com.evranex.view.widget.Button;
import com.evranex.view.widget.ButtonListener;
import com.evranex.view.widget.CreditsPanel;
import com.evranex.view.widget.Flag;
import com.evranex.view.widget.TextBox;
import com.evranex.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The view jobs: help pages, About, links, the map view and locked scenarios, driven through the
 * activity, the renderer's taps and the screens' buttons; then the Viewport arithmetic and the
 * widget rules those screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class ViewScreensTest {
    /**
     * The surface size Device creates, matching the w640dp-h360dp xhdpi qualifiers, since 640 dp
     * at twice the density is 1280 pixels. Widget geometry in screen fractions is multiplied by
     * these to get pixels.
     */
    static final int W = 1280, H = 720;
    Device d;

    @Before
    public void launch() throws Exception {
        // start runs Splash and GameActivity anew for every test; mainMenu then copes with the app
        // opening on either the title or the main menu.
        d = new Device();
        d.start();
    }

    // ---- helpers

    static Object get(Object o, String name) throws Exception {
        // Walks from the object's class up through its superclasses, so a private field declared
        // in a base class such as Widget is found too. The first class declaring the name wins, so
        // a field hidden by a subclass is read from the subclass.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    @SuppressWarnings("unchecked")
    static List<Widget> children(Container c) throws Exception {
        // Returns a copy, so callers get a snapshot and the container's own list is never changed
        // through it.
        return new ArrayList<Widget>((List<Widget>) get(c, "children"));
    }

    static String text(Widget w) throws Exception {
        return (String) get(w, "text");
    }

    /** The first child of the type whose text contains the given text. */
    static <T extends Widget> T find(Container c, Class<T> type, String part) throws Exception {
        for (Widget w : children(c)) {
            // A null part takes the first child of the type; otherwise the child's text must be
            // non-null, as contains is called on it.
            if (type.isInstance(w) && (part == null || text(w).contains(part))) {
                return type.cast(w);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " with " + part + " in " + c);
    }

    Container screen() {
        // Read afresh on each call, so it follows the screen that the latest state change put up.
        return d.getRenderer().stateScreen;
    }

    /**
     * Taps a point of a widget of a full-screen container, given in fractions of its size with y
     * up; the screen's y runs down.
     */
    void tapIn(Widget w, float fx, float fy) throws Exception {
        // Widget x, y, width and height are fractions of the screen with y up. A widget at (0.1,
        // 0.2) of size 0.3 by 0.1, tapped at (0.5, 0.5), gives x = 0.25 * 1280 = 320 and y = 720 -
        // 0.25 * 720 = 540.
        float wx = (Float) get(w, "width"), wy = (Float) get(w, "height");
        tap((w.getX() + wx * fx) * W, H - (w.getY() + wy * fy) * H);
    }

    void tap(float x, float y) throws Exception {
        // Device parses the words back to floats; settle then waits out any worker-thread state
        // before the next step reads the screen.
        d.perform("tap", "" + x, "" + y);
        d.settle();
    }

    void tap(Container c, String text) throws Exception {
        tapIn(find(c, Button.class, text), 0.5f, 0.5f);
    }

    /** Opens the main menu; the menu reopens on the title or the main menu, whichever was last. */
    void mainMenu() throws Exception {
        // Screen state 1 is taken here as the title; a tap at the centre, 640 by 360, passes it.
        if ((Integer) get(screen(), "state") == 1) {
            tap(640, 360);
        }
    }

    /** Title screen, main menu, scenario 1, Normal, Start game, the report closed: the map. */
    void newGame() throws Exception {
        mainMenu();
        tap(screen(), "New game");
        tap(screen(), "1. ");
        tap(screen(), "Normal");
        tap(screen(), "Start game");
        // Start game leaves the game in state 12 until the opening report is closed, which returns
        // it to state 1, the state the map tests play in.
        assertEquals(12, Game.getInstance().getState());
        tap(screen(), "Close");
        assertEquals(1, Game.getInstance().getState());
    }

    /** Screen pixel (y down) of a tile's centre, from the public scroll position and zoom. */
    static float[] screenOf(Viewport v, int col, int row) {
        // In map coordinates columns are 0.751 apart with the centre 0.501 in, and rows are 0.826
        // apart counted from the bottom, with odd columns 0.413 lower. y is then flipped to run
        // down from the map's top at rows * 0.826 and scaled by the zoom. Tile (30, 14): x = 30 *
        // 0.751 + 0.501 = 23.031; my = 33 * 0.826 + 0.413 = 27.671, so y = o.y + (39.648 - 27.671)
        // * z = o.y + 11.977 * z.
        PointF o = v.getScrollPosition();
        float z = v.getZoomScale();
        // Fixed at 48 rows, the count the Viewport test passes to moveToTile and clampTo;
        // tapTile's hover check fails if the map has another height.
        int rows = 48;
        float mx = col * 0.751f + 0.501f;
        float my = (rows - row - 1) * 0.826f - (col % 2 == 1 ? 0.413f : 0f) + 0.413f;
        return new float[] {mx * z + o.x, o.y + (rows * 0.826f - my) * z};
    }

    void tapTile(int col, int row) throws Exception {
        float[] p = screenOf(d.getRenderer(), col, row);
        // Keeps the tap on the map: x above 200 stays clear of the left column, where this file
        // taps HUD buttons at x 90, and a point off screen would never set the hover tile.
        assertTrue("tile " + col + "," + row + " on screen", p[0] > 200 && p[0] < W && p[1] > 0 && p[1] < H);
        tap(p[0], p[1]);
        // The renderer records the tapped tile as hoverX and hoverY, so a mismatch here means
        // screenOf and the renderer disagree on tile geometry.
        assertEquals(col, d.getRenderer().hoverX);
        assertEquals(row, d.getRenderer().hoverY);
    }

    String status() throws Exception {
        // No status label means nothing is shown for the tapped tile; status() then returns null,
        // which the map test expects for tile 27, 17.
        Object label = get(d.getRenderer(), "statusLabel");
        return label == null ? null : text((Widget) label);
    }

    static void assertNear(float expected, float actual) {
        // One pixel of tolerance, enough for float rounding in the scroll and zoom arithmetic.
        assertEquals(expected, actual, 1f);
    }

    // ---- jobs

    @Test
    public void helpPagesPageThroughAllTwentyFourAndWrap() throws Exception {
        newGame();
        // The HUD button at 90, 60 opens help, state 7, on a TutorialScreen.
        tap(90, 60);
        assertEquals(7, Game.getInstance().getState());
        TutorialScreen help = (TutorialScreen) screen();
        // The screen reopens on the last page viewed; go to page 1 first.
        for (int i = 0; i < 24 && !text(find(help, Label.class, null)).endsWith("1. Introduction"); i++) {
            tap(help, "Next");
        }
        // A set, so a repeated title would leave fewer than 24 entries.
        HashSet<String> titles = new HashSet<String>();
        String last = null;
        for (int i = 0; i < 24; i++) {
            last = text(find(help, Label.class, null));
            titles.add(last);
            // A line break after a line's first word or after an empty line adds no space; each
            // line begins with its colour code.
            for (String line : (String[]) get(find(help, TextBox.class, null), "lines")) {
                // startsWith(" ", 4) tests index 4, the first character after the four-character
                // code.
                assertFalse(last + ": '" + line + "'", line.startsWith(" ", 4));
            }
            tap(help, "Next");
        }
        // 24 Next taps from page 1 come back to page 1, so the pages wrap, and Prev from page 1
        // goes to the last page.
        assertEquals(24, titles.size());
        assertTrue(last, last.endsWith("Mounted units 6/6"));
        assertTrue(text(find(help, Label.class, null)).endsWith("1. Introduction"));
        tap(help, "Prev");
        assertEquals(last, text(find(help, Label.class, null)));
        tap(help, "Close");
        assertEquals(1, Game.getInstance().getState());
    }

    @Test
    public void aboutShowsCreditsAndDebugTextThatPagesByTaps() throws Exception {
        mainMenu();
        tap(screen(), "About");
        MainMenuScreen menu = (MainMenuScreen) screen();
        CreditsPanel panel = find(menu, CreditsPanel.class, null);
        String[] lines = (String[]) get(panel, "lines");
        // Joined with spaces, so a phrase broken at a space by the wrapping is still found.
        String all = String.join(" ", lines);
        assertTrue(all.contains("Chantelli Antiqua"));
        assertTrue(all.contains("DisplayMetrics"));
        // Each wrapped line fits the panel and starts in the colour the line above ended in.
        float widthPx = (Float) get(panel, "width") * W;
        // The first line must start in $666. After each line the expected colour becomes the four
        // characters from that line's last $, which every line has since each starts with a code.
        String color = "$666";
        for (String line : lines) {
            // measureWidth on the renderer's font is in pixels, so the panel's width fraction is
            // converted with W first.
            assertTrue(line, d.getRenderer().font.measureWidth(line) <= widthPx);
            assertTrue(line, line.startsWith(color));
            color = line.substring(line.lastIndexOf('$'), line.lastIndexOf('$') + 4);
        }
        // The release of the finger that opened the page does not page it.
        assertEquals(0, get(panel, "firstLine"));
        int page = (Integer) get(panel, "visibleLines");
        // A page larger than one line and smaller than the text, so there is something to page
        // through.
        assertTrue(page > 1 && page < lines.length);
        // fy 0.25 is the lower quarter in y-up fractions; a tap there pages forward by a whole
        // page, visibleLines.
        tapIn(panel, 0.5f, 0.25f);
        assertEquals(page, get(panel, "firstLine"));
        // Two taps in the upper quarter page back; the second finds firstLine already 0 and leaves
        // it there.
        tapIn(panel, 0.5f, 0.75f);
        tapIn(panel, 0.5f, 0.75f);
        assertEquals(0, get(panel, "firstLine"));
        // lines.length / page taps come near the end; the two more show that paging forward stops
        // at lines.length - page, keeping the last page full.
        for (int i = 0; i < lines.length / page + 2; i++) {
            tapIn(panel, 0.5f, 0.25f);
        }
        assertEquals(lines.length - page, get(panel, "firstLine"));
        tap(menu, "Close");
        // find throws if the About button is not back on the menu after Close.
        find(menu, Button.class, "About");
    }

    Intent nextStarted() {
        // Reads from the application's shadow; getNextStartedActivity removes the intent it
        // returns, so each call takes the next one started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    void assertOpens(String uri) {
        // Each tap starts one intent, and reading it here consumes it, so each assertion checks
        // the intent from the tap just before.
        Intent i = shadowOf(d.getController().get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(uri, i.getDataString());
    }

    @Test
    public void linksStartTheirIntentsAfterSavingThePreferences() throws Exception {
        newGame();
        // The Cantiaci take Rutupiae; their turn starts with their goal met and the game is lost.
        Game game = Game.getInstance();
        MovableUnit raider = MovableUnit.createUnit(0, game.nations[1]);
        raider.setPosition(31, 15);
        GameController.tryConquerTown(raider, false, false);
        // The HUD button at 90, 660 brings up the screen with End turn; the turn's end lands in
        // state 3, a report closed with Close.
        tap(90, 660);
        tap(screen(), "End turn");
        assertEquals(3, game.getState());
        tap(screen(), "Close");
        mainMenu();
        MainMenuScreen menu = (MainMenuScreen) screen();
        // The finished game's record is written again before the app leaves for the store.
        SharedPreferences prefs = game.getPreferences();
        // Clearing first makes the save visible: the default -1 would come back if Buy wrote
        // nothing, and 0 is what it writes for the finished game.
        prefs.edit().clear().commit();
        tap(menu, "Buy the full game");
        assertEquals(0, prefs.getInt("game_in_progress", -1));
        assertOpens("market://details?id=com.example.gamestudio");
        tap(menu, "Read our blog");
        assertOpens("http://www.gamestudio.example");
        // The page the share links carry, URL-encoded as the sharer's u parameter.
        String store = "https://play.google.com/store/apps/details?id=com.example.gamestudio.game";
        tap(menu, "Share on Facebook");
        assertOpens("http://www.facebook.com/sharer.php?u=" + URLEncoder.encode(store));
        // The flag starts the same share intent as the first share button.
        tapIn(find(menu, Flag.class, null), 0.5f, 0.5f);
        assertOpens("http://www.facebook.com/sharer.php?u=" + URLEncoder.encode(store));
        tap(menu, "Share on Twitter");
        assertTrue(shadowOf(d.getController().get()).getNextStartedActivity().getDataString()
                .startsWith("https://twitter.com/intent/tweet?text="));
        // With the apps installed, the text goes to them in a task of their own.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(game.getActivity().getPackageManager()).addResolveInfoForIntent(send,
                Arrays.asList(app("com.facebook.katana", "com.facebook.composer.ShareActivity"),
                        app("com.twitter.android", "com.twitter.android.PostActivity")));
        for (String[] share : new String[][] {{"Share on Facebook", "com.facebook.composer.ShareActivity"},
                {"Share on Twitter", "com.twitter.android.PostActivity"}}) {
            tap(menu, share[0]);
            Intent i = nextStarted();
            assertEquals(share[1], i.getComponent().getClassName());
            assertEquals(Intent.ACTION_SEND, i.getAction());
            assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).contains(store));
            assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    /**
     * A minimal ResolveInfo with the package set on both activityInfo and its applicationInfo; the
     * test then checks the started Intent's component class name.
     */
    static ResolveInfo app(String pkg, String activity) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.name = activity;
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        return ri;
    }

    @Test
    public void mapViewPansZoomsCentresAndNamesTheTileUnderTheFinger() throws Exception {
        newGame();
        MapRenderer r = d.getRenderer();
        // highlightTile and one frame bring 30, 14 onto the screen, so that tapTile's on-screen
        // check can pass for it.
        GameController.highlightTile(30, 14);
        d.frame();
        // An own territory tile without a unit: centred, and named as Roman land.
        tapTile(30, 14);
        // Recomputed after the tap: tapping the tile centred the view on it, putting its centre at
        // 640, 360.
        float[] p = screenOf(r, 30, 14);
        assertNear(W / 2f, p[0]);
        assertNear(H / 2f, p[1]);
        assertTrue(status(), status().contains("Roman land"));
        // A visible enemy unit is named with its nation; a tile with nothing to tell shows nothing.
        tapTile(27, 17);
        assertNull(status());
        tapTile(25, 19);
        assertTrue(status(), status().contains("Cantiacian Elite Bowman"));
        // Hidden land in between, then the same unit again: the unit is named again.
        tapTile(23, 17);
        assertTrue(status(), status().contains("Undiscovered"));
        tapTile(25, 19);
        assertTrue(status(), status().contains("Cantiacian Elite Bowman"));
        // Undiscovered land hides the unit on it.
        tapTile(23, 15);
        tapTile(20, 13);
        assertTrue(status(), status().contains("Undiscovered"));

        // A drag moves the map with the finger; past the corner it stops at the map's edge.
        PointF o = r.getScrollPosition();
        // The finger moves -100, -50, and the scroll position follows it one for one.
        d.perform("drag", "800", "400", "700", "350");
        assertNear(o.x - 100, r.getScrollPosition().x);
        assertNear(o.y - 50, r.getScrollPosition().y);
        for (int i = 0; i < 4; i++) {
            // Each drag moves +950, +600, with ten frames after each; four of them total +3800,
            // +2400.
            d.perform("drag", "300", "100", "1250", "700");
            d.perform("frames", "10");
        }
        // Scroll 0, 0 puts the map's top left corner on the screen's; the edge clamp holds it
        // there.
        assertNear(0, r.getScrollPosition().x);
        assertNear(0, r.getScrollPosition().y);

        // HUD zoom: x1.2 a step, never past 350 or below 30 on this screen.
        tap(90, 180);
        assertEquals(144f, r.getZoomScale(), 0.01f);
        for (int i = 0; i < 8; i++) {
            tap(90, 180);
        }
        assertEquals(350f, r.getZoomScale(), 0.01f);
        for (int i = 0; i < 16; i++) {
            // Sixteen steps down from 350 would reach 350 / 1.2^16, about 19, below the floor of
            // 30.
            tap(90, 300);
        }
        assertEquals(30f, r.getZoomScale(), 0.01f);
    }

    @Test
    public void lockedScenariosShowDisabledAndIgnoreTaps() throws Exception {
        // Even a campaign won up to its last scenario opens only what this free build has.
        Game.getInstance().getPreferences().edit().putInt("campaign1_progress", 7).commit();
        mainMenu();
        MainMenuScreen menu = (MainMenuScreen) screen();
        tap(menu, "New game");
        for (int i = 2; i <= 8; i++) {
            Button locked = find(menu, Button.class, i + ". ");
            assertTrue(text(locked), text(locked).contains("Full game only"));
            assertEquals(false, get(locked, "enabled"));
        }
        // A disabled scenario leaves the menu's state at 3 and the game at state 0; scenario 1
        // moves the menu on to its state 7.
        tap(menu, "2. ");
        assertEquals(3, get(menu, "state"));
        assertEquals(0, Game.getInstance().getState());
        tap(menu, "1. ");
        assertEquals(7, get(menu, "state"));
    }

    // ---- rules the jobs rest on

    @Test
    public void viewportLimitsZoomCentresTilesAndClampsToTheMap() {
        // Used bare, with no renderer, so only its arithmetic is tested.
        Viewport v = new Viewport() { };
        v.setWidth(W);
        v.setHeight(H);
        v.setLimits(30f, 350f);
        // Requests outside 30..350 are clamped: 0 gives 30 and 1000 gives 350.
        v.zoomTo(0f, 48);
        assertEquals(30f, v.getZoomScale(), 0f);
        v.zoomTo(1000f, 48);
        assertEquals(350f, v.getZoomScale(), 0f);
        v.zoomTo(100f, 48);
        // A tile near a corner (4, 5), an odd column (3, 5) and the last column and row (43, 47)
        // all end up at the screen's centre, unclamped.
        for (int[] t : new int[][] {{4, 5}, {3, 5}, {43, 47}}) {
            v.moveToTile(t[0], t[1], 48);
            float[] p = screenOf(v, t[0], t[1]);
            assertNear(W / 2f, p[0]);
            assertNear(H / 2f, p[1]);
        }
        // The last tile centred leaves a gap right and below; clamping pulls the corner back.
        float mapW = 43 * 0.751f + 1.002f, mapH = 48 * 0.826f + 0.413f;
        assertTrue(v.clampTo(44, 48));
        assertNear(W - mapW * 100, v.getScrollPosition().x);
        assertNear(H - mapH * 100, v.getScrollPosition().y);
        // clampTo reports whether it moved anything; the second call finds the position in range
        // and returns false.
        assertFalse(v.clampTo(44, 48));
        // A map smaller than the screen is centred on it.
        v.zoomTo(30f, 6);
        v.clampTo(10, 6);
        assertNear((W - (9 * 0.751f + 1.002f) * 30) / 2, v.getScrollPosition().x);
        assertNear((H - (6 * 0.826f + 0.413f) * 30) / 2, v.getScrollPosition().y);
    }

    @Test
    public void disabledButtonTakesTheClickSilentlyAndTextLetsClicksThrough() throws Exception {
        MapRenderer r = d.getRenderer();
        // An array, so the anonymous listener can change the count.
        final int[] clicks = {0};
        Button button = new Button(0.1f, 0.1f, 0.3f, 0.15f, "Go");
        button.setListener(new ButtonListener() {
            @Override
            public void onButtonClick(Button b) {
                clicks[0]++;
            }
        });
        Container c = new Container(1f, 1f) { };
        c.setRenderer(r);
        // Added in this order, with the text box and credits panel last, both covering the whole
        // container over the button.
        c.addChildWithRescale(new Backdrop(0f, 0f, 1f, 1f), false);
        c.addChildWithRescale(button, false);
        c.addChildWithRescale(new TextBox(0f, 0f, 1f, 1f, "Over the button", r), false);
        c.addChildWithRescale(new CreditsPanel(0f, 0f, 1f, 1f, "Over it too", r, "$666"), false);
        button.setEnabled(false);
        // A disabled button still consumes the click, so handleClick returns true, but the
        // listener is not called.
        assertTrue(c.handleClick(0.2f * W, 0.15f * H));
        assertEquals(0, clicks[0]);
        button.setEnabled(true);
        assertTrue(c.handleClick(0.2f * W, 0.15f * H));
        assertEquals(1, clicks[0]);
        // Away from the button only the backdrop and the two text widgets are hit, and none of
        // them takes the click.
        assertFalse(c.handleClick(0.8f * W, 0.8f * H));
    }
}
