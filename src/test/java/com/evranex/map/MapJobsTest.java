/*
 * Plays the game through the Device stub, which takes tap commands in screen pixels. newGame
 * scripts the start menus and is shared by the other map and path tests. The tests here then tap
 * tiles and the HUD, and check what GameController has selected and which overlay Game holds.
 */
package com.evranex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.evranex.game.Game;
import com.evranex.game.GameController;
import com.evranex.map.visibility.MapEvent;
import com.evranex.model.city.MovableUnit;
import com.evranex.stubs.Device;
import com.evranex.view.battle.MainMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The map jobs, played with taps on a new game of scenario 1 (Romans, seen from nations[0]). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class MapJobsTest {
    private Device d;

    /**
     * Title (the menu reopens at its last level in a later test), New game, The Cantiaci, Normal,
     * Start, then the report's Close (stubs/start.txt).
     */
    public static Device newGame() throws InterruptedException {
        Device d = new Device();
        d.start();
        // MainMenuScreen.menuLevel is static, so its value carries over from an earlier test in
        // the same run; only when it is 1 does the script begin with an extra centre tap.
        if (MainMenuScreen.menuLevel == 1) {
            d.perform("tap", "640", "360");
        }
        // Each entry is split on spaces into a command and its arguments, and settle() follows
        // every command before the next is sent.
        for (String line : new String[] {"tap 346 112", "tap 346 112", "tap 640 479", "tap 442 616",
                "frames 10", "tap 640 630"}) {
            d.perform(line.split(" "));
            d.settle();
        }
        // The script must leave the game in state 1, or the callers would run their checks on the
        // wrong screen.
        assertEquals(1, Game.getInstance().getState());
        return d;
    }

    /** The finger pans the tile to the middle of the screen, then taps it there. */
    private void tapTile(int column, int row) throws InterruptedException {
        // The tap always lands at the screen centre, so the scroll must come first for it to hit
        // the requested tile.
        d.getRenderer().scrollToTile(column, row);
        d.perform("tap", "640", "360");
    }

    @Test
    public void selectAndMove() throws Exception {
        d = newGame();
        Game game = Game.getInstance();
        GameMap map = GameMap.getInstance();
        GameController controller = GameController.getInstance();
        MovableUnit auxilia = map.getUnitAt(33, 19);

        // Tapping an own unit selects it and puts its movement overlay in game.getMapEvent().
        tapTile(33, 19);
        assertSame(auxilia, controller.getSelectedArmy());
        MapEvent overlay = game.getMapEvent();
        assertEquals(0, overlay.valueAt(33, 21)); // two plains on: 4 of its 6 moves
        assertEquals(1, overlay.valueAt(34, 20)); // an own legion stands there
        assertEquals(1, overlay.valueAt(33, 27)); // too far

        // Tapping an overlay tile with value 0 moves the unit there, spends 4 of its 6 moves and
        // clears the selection.
        tapTile(33, 21);
        assertSame(auxilia, map.getUnitAt(33, 21));
        assertNull(map.getUnitAt(33, 19));
        assertEquals(2, auxilia.getRemainingMoves());
        assertNull(controller.getSelectedArmy());

        tapTile(33, 21); // moves left, so it is selected again
        assertSame(auxilia, controller.getSelectedArmy());
        // A second tap on the selected unit deselects it and drops the overlay.
        tapTile(33, 21);
        assertNull(controller.getSelectedArmy());
        assertNull(game.getMapEvent());
    }

    @Test
    public void nextUnit() throws Exception {
        d = newGame();
        Game game = Game.getInstance();
        GameController controller = GameController.getInstance();
        List<MovableUnit> units = game.getCurrentNation().getUnits();
        // Emptying the first unit's moves makes the next-unit button skip it, so successive
        // presses walk units 1 and 2 in list order.
        units.get(0).setRemainingMoves(0);

        d.perform("tap", "90", "420"); // fourth HUD button
        assertSame(units.get(1), controller.getSelectedArmy());
        d.perform("tap", "90", "420");
        assertSame(units.get(2), controller.getSelectedArmy());
        // The overlay follows the newly selected unit and marks its own tile 0.
        assertEquals(0, game.getMapEvent().valueAt(units.get(2).getColumn(), units.get(2).getRow()));
    }
}
