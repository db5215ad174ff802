/*
 * Plays scenario 1 through the same simulated device as the view tests. Each test calls newGame,
 * which builds a fresh Device, taps through the menus at fixed pixels and picks up the Game and
 * GameMap singletons and the first two nations. Moves and attacks go through tapTile, which
 * scrolls the renderer to a tile before tapping its pixel; dialog buttons go through click, which
 * turns y-up screen fractions into pixels. Results are read from the game singletons, the
 * BattlePanel and MessageDialog2 instances and each nation's event list. place, placeTown and
 * neutral set up units, towns and nations directly, with no taps.
 */
package com.evranex.view.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.evranex.engine.core.event.Event;
import com.evranex.event.TownConqueredEvent;
import com.evranex.event.UnitKilledEvent;
import com.evranex.event.WarDeclaredEvent;
import com.evranex.game.Game;
import com.evranex.game.GameController;
import com.evranex.game.nation.Nation;
import com.evranex.map.GameMap;
import com.evranex.map.MapUtil;
import com.evranex.map.Town;
import com.evranex.model.city.MovableUnit;
import com.evranex.stubs.Device;
import com.evranex.ui.layout.Container;
import com.evranex.view.MapRenderer;
import com.evranex.view.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

/** The play jobs of scenario 1, driven through taps on the map and the screens' buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class PlayJobsTest {
    /**
     * Set by newGame, which every test calls first; g, map and the two nations are that run's
     * singletons and its nations[0] and nations[1].
     */
    private Device d;
    private Game g;
    private GameMap map;
    private Nation romans, cantiaci;

    @Test
    public void battle() throws Exception {
        newGame();
        MovableUnit praetorian = map.getUnitAt(29, 14), equiteA = map.getUnitAt(31, 13), equiteB = map.getUnitAt(30, 13);
        // Put by place on 30, 14, within reach of all three Roman units the scenario starts with.
        MovableUnit bowman = place(MovableUnit.TYPE_BOWMAN, cantiaci, 30, 14);
        BattlePanel panel = BattlePanel.getInstance();

        // Skirmish: 10 against 2 is 83%, past the win limit; the bowman loses its next turn.
        tapTile(29, 14);
        tapTile(30, 14);
        assertEquals(2, g.getState());
        assertEquals(1, panel.phase);
        assertSame(praetorian, panel.attacker);
        assertSame(bowman, panel.defender);
        // Odds are strength over the sum: 10 / (10 + 2) = 0.833, shown as 83% for the attacker and
        // 17% for the defender.
        assertTrue(texts(panel).contains("Odds: 83%"));
        assertTrue(texts(panel).contains("Odds: 17%"));
        click(panel.skirmishButton);
        assertEquals(2, panel.phase);
        assertTrue(texts(panel).contains("skirmished enemy successfully"));
        assertTrue(bowman.isResetPending());
        // The skirmish takes no health, so the bowman keeps 2; the attacker gains one step of
        // veteran progress and spends all its moves.
        assertEquals(2, bowman.getHealth());
        assertEquals(1, praetorian.getVeteranProgress());
        assertEquals(0, praetorian.getRemainingMoves());
        click(panel.confirmButton);
        // Confirm closes the panel back to state 1 and clears the selection, so the next tap
        // starts a new selection.
        assertEquals(1, g.getState());
        assertNull(GameController.getInstance().getSelectedArmy());

        // Attack on a skirmished unit (no Skirmish button): 6 against 2 is 75%, a health point.
        tapTile(31, 13);
        tapTile(30, 14);
        assertEquals(2, g.getState());
        // The Skirmish button is null, not merely disabled, when the defender has already been
        // skirmished.
        assertNull(panel.skirmishButton);
        click(panel.attackButton);
        // 6 / (6 + 2) = 0.75; the win costs the bowman one health, from 2 to 1.
        assertEquals(1, bowman.getHealth());
        assertEquals(1, equiteA.getVeteranProgress());
        assertEquals(0, equiteA.getRemainingMoves());
        click(panel.confirmButton);

        // The kill: off the map and out of the nation; a mounted unit that had not fought overruns.
        tapTile(30, 13);
        tapTile(30, 14);
        click(panel.attackButton);
        // The kill removes the bowman from both the map and Cantiaci's units; equiteB gains elite
        // progress as well and still has 10 moves left after the attack.
        assertNull(map.getUnitAt(30, 14));
        assertFalse(cantiaci.getUnits().contains(bowman));
        assertEquals(1, equiteB.getVeteranProgress());
        assertEquals(1, equiteB.getEliteProgress());
        assertEquals(10, equiteB.getRemainingMoves());
        assertTrue(texts(panel).contains("was overrun!"));
        // One UnitKilledEvent goes to the nation that lost the unit.
        assertEquals(1, count(cantiaci, UnitKilledEvent.class));
        // No town at or next to the tile: the report names the killer; next to a Cantiacian town
        // it names the town as well.
        assertEquals(bowman.getDisplayName() + " was killed by a Roman " + equiteB.getDisplayName() + ".",
                cantiaci.getEvents().lastElement().toString());
        Town durovernum = g.getTown("Durovernum");
        MovableUnit legion = MovableUnit.createUnit(MovableUnit.TYPE_LEGION, romans);
        // One column east of Durovernum; the event is built directly, with no fight, to check only
        // its wording near a town.
        legion.setPosition(durovernum.getColumn() + 1, durovernum.getRow());
        assertEquals("Legion was killed near the Cantiacian town Durovernum by a Cantiacian Bowman.",
                new UnitKilledEvent(legion, bowman).toString());
        click(panel.confirmButton);
        assertEquals(1, g.getState());
    }

    @Test
    public void conquerTown() throws Exception {
        newGame();
        Town town = g.getTown("Durovernum");
        // Read before the move, as the conquest changes both.
        int population = town.getPopulation(), units = cantiaci.getUnits().size();
        MovableUnit equite = place(MovableUnit.TYPE_EQUITE, romans, 12, 19);
        tapTile(12, 19);
        tapTile(12, 18);
        // Moving onto the town conquers it at once and opens the message dialog, state 3, with
        // image 80 and the town's name.
        assertEquals(3, g.getState());
        assertEquals(80, MessageDialog2.instance.imageId);
        assertTrue(MessageDialog2.instance.message.contains("Durovernum"));
        assertSame(romans, town.getOwner());
        assertTrue(romans.getTowns().contains(town));
        assertFalse(cantiaci.getTowns().contains(town));
        assertSame(equite, map.getUnitAt(12, 18));
        assertEquals(0, equite.getRemainingMoves());
        // population / 2 rebels for the old owner next to the town, and one inhabitant less
        assertEquals(population - 1, town.getPopulation());
        assertEquals(units + population / 2, cantiaci.getUnits().size());
        // The rebels are appended to Cantiaci's list from index units on; each must stand on the
        // map at its own tile, at most 2 tiles from the town.
        for (MovableUnit rebel : cantiaci.getUnits().subList(units, cantiaci.getUnits().size())) {
            assertSame(rebel, map.getUnitAt(rebel.getColumn(), rebel.getRow()));
            assertTrue(MapUtil.distance(12, 18, rebel.getColumn(), rebel.getRow()) <= 2);
        }
        // The TownConqueredEvent is added only when the dialog is closed with the button at 0.4,
        // 0.08, and only to the old owner.
        assertEquals(0, count(cantiaci, TownConqueredEvent.class));
        click(0.4f, 0.08f);
        assertEquals(1, g.getState());
        assertEquals(1, count(cantiaci, TownConqueredEvent.class));
        assertEquals(0, count(romans, TownConqueredEvent.class));
    }

    @Test
    public void declareWarByAttackingNeutral() throws Exception {
        newGame();
        // Appended after the scenario's nations at war with no one, so attacking them first asks
        // to declare war.
        Nation iceni = neutral("Iceni", "Icenian"), regni = neutral("Regni", "Regnian");
        MovableUnit equite = map.getUnitAt(31, 13), praetorian = map.getUnitAt(29, 14);
        MovableUnit bowman = place(MovableUnit.TYPE_BOWMAN, iceni, 30, 14);
        // A town of a second neutral nation on 30, 15, next to the praetorian at 29, 14.
        Town town = placeTown(regni, "Noviomagus", "Celtic", 30, 15);

        // Cancelling drops the selection and leaves the peace.
        tapTile(31, 13);
        tapTile(30, 14);
        // State 9 is the declare-war question; its buttons sit at 0.25, 0.1 to confirm and 0.55,
        // 0.1 to cancel.
        assertEquals(9, g.getState());
        click(0.55f, 0.1f);
        assertEquals(1, g.getState());
        assertNull(GameController.getInstance().getSelectedArmy());
        assertFalse(romans.isAtWarWith(iceni));

        // Confirming declares war both ways, tells the Iceni, and the battle panel opens.
        tapTile(31, 13);
        tapTile(30, 14);
        click(0.25f, 0.1f);
        assertTrue(romans.isAtWarWith(iceni) && iceni.isAtWarWith(romans));
        // The WarDeclaredEvent is recorded only for the nation war was declared on.
        assertEquals(1, count(iceni, WarDeclaredEvent.class));
        assertEquals(0, count(romans, WarDeclaredEvent.class));
        assertEquals(2, g.getState());
        assertSame(equite, BattlePanel.getInstance().attacker);
        assertSame(bowman, BattlePanel.getInstance().defender);
        click(BattlePanel.getInstance().confirmButton);

        // A neutral town: confirming declares war and the move conquers it.
        tapTile(29, 14);
        tapTile(30, 15);
        assertEquals(9, g.getState());
        click(0.25f, 0.1f);
        assertTrue(romans.isAtWarWith(regni) && regni.isAtWarWith(romans));
        assertEquals(1, count(regni, WarDeclaredEvent.class));
        // Confirming on a town goes straight on to the move, which conquers it and opens the
        // message dialog, state 3.
        assertEquals(3, g.getState());
        assertSame(romans, town.getOwner());
        assertSame(praetorian, map.getUnitAt(30, 15));
    }

    @Test
    public void townScreenAndBuilding() throws Exception {
        newGame();
        Town rutupiae = g.getTown("Rutupiae"), dubris = g.getTown("Dubris");
        // Counted before building, so that a refused build can be checked to add no unit.
        int units = romans.getUnits().size();
        tapTile(31, 15);
        // Tapping the town's own tile, with no unit on it, opens the town screen, state 6.
        assertEquals(6, g.getState());
        CityScreen screen = (CityScreen) d.getRenderer().stateScreen;
        assertTrue(texts(screen).contains("Rutupiae"));
        // The gold line's text is GoldText.format followed by the $666 colour code and a space.
        assertTrue(texts(screen).contains(GoldText.format(15) + "$666 "));
        assertTrue(texts(screen).contains("+" + GoldText.format(3)));
        // Opens the unit picker, whose slots lie 0.18 apart from x 0.04, on the row at y 0.48;
        // Build is at 0.76, 0.55.
        click(0.34f, 0.05f);
        // A Legion (30) is locked at 15 gold: Build does nothing.
        click(0.04f + 3 * 0.18f, 0.48f);
        click(0.76f, 0.55f);
        assertEquals(6, g.getState());
        assertEquals(15, rutupiae.getGold());
        assertEquals(units, romans.getUnits().size());
        // An Auxilia (15) is built on the town's tile.
        click(0.04f + 2 * 0.18f, 0.48f);
        click(0.76f, 0.55f);
        assertEquals(1, g.getState());
        assertEquals(0, rutupiae.getGold());
        MovableUnit built = map.getUnitAt(31, 15);
        assertEquals(MovableUnit.TYPE_AUXILIA, built.getTypeId());
        assertTrue(romans.getUnits().contains(built));

        // With a second town, Next and Previous step through the nation's towns.
        cantiaci.removeTown(dubris);
        dubris.setOwner(romans);
        romans.addTown(dubris);
        tapTile(31, 15);
        assertEquals(6, g.getState());
        // Next at 0.76, 0.8 and Previous at 0.04, 0.8 step through the Roman towns in their list
        // order.
        click(0.76f, 0.8f);
        assertTrue(texts(screen).contains("Dubris"));
        click(0.04f, 0.8f);
        assertTrue(texts(screen).contains("Rutupiae"));

        // From Rutupiae's picker to a town of a culture with no list of its own: the tribal
        // units, a Spearman first.
        placeTown(romans, "Vectis", "Tribal", 30, 14);
        click(0.34f, 0.05f);
        click(0.04f, 0.8f);
        click(0.04f, 0.48f);
        assertTrue(texts(screen).contains("Vectis"));
        // The picker's first slot, at 0.04, 0.48, shows the Spearman after a $999 colour code.
        assertTrue(texts(screen).contains("$999Spearman "));
    }

    @Test
    public void choiceDialog() throws Exception {
        newGame();
        Town rutupiae = g.getTown("Rutupiae");
        // The praetorian below Rutupiae moves onto the town's tile, so that the tile holds both a
        // unit and a town.
        MovableUnit praetorian = map.getUnitAt(31, 16);
        tapTile(31, 16);
        tapTile(31, 15);
        assertSame(praetorian, map.getUnitAt(31, 15));
        // Two rows of height row, plus a button and a 0.15 margin, centred vertically. If
        // Button.defaultHeight were 0.1, then row = 0.15 and height = 0.55; the dialog would start
        // at 0.225, giving townY = 0.225 + 0.55 - 0.15 = 0.625 and unitY = 0.475.
        float row = Button.defaultHeight + 0.05f, height = 2 * row + Button.defaultHeight + 0.15f;
        float townY = (1 - height) / 2 + height - row, unitY = townY - row;

        tapTile(31, 15);
        // A tile with both asks which to take, state 8; the unit row selects the praetorian and
        // returns to state 1.
        assertEquals(8, g.getState());
        click(0.3f, unitY);
        assertEquals(1, g.getState());
        assertSame(praetorian, GameController.getInstance().getSelectedArmy());

        tapTile(31, 15); // deselects
        tapTile(31, 15);
        assertEquals(8, g.getState());
        click(0.3f, townY);
        // The town row opens the town screen, state 6, for Rutupiae.
        assertEquals(6, g.getState());
        assertSame(rutupiae, g.getCityForScreen());
    }

    // ---- helpers

    /** Title (the app reopens at the menu once it was passed), menu, scenario 1, Normal, Start, report. */
    private void newGame() throws Exception {
        d = new Device();
        d.start();
        // The static menuLevel tells whether the app opened on the title; a centre tap passes it.
        if (MainMenuScreen.menuLevel == 1) {
            tap(640, 360);
        }
        // These pixels are tied to the 1280x720 layout; tap settles after each one, so a loading
        // state ends before the next tap.
        tap(346, 112);
        tap(346, 112);
        tap(640, 479);
        tap(442, 616);
        tap(640, 630);
        g = Game.getInstance();
        map = GameMap.getInstance();
        romans = g.nations[0];
        cantiaci = g.nations[1];
        assertEquals(1, g.getState());
    }

    private void tap(float x, float y) throws Exception {
        d.perform("tap", "" + x, "" + y);
        d.settle();
    }

    /** Taps just inside a widget whose lower left corner is (x, y), in the screens' fractions (y up). */
    private void click(float x, float y) throws Exception {
        // The 0.02 inset moves the tap inside the widget from its lower left corner, and y is
        // flipped to screen pixels: click(0.25, 0.1) taps 0.27 * 1280 = 345.6, (1 - 0.12) * 720 =
        // 633.6.
        tap((x + 0.02f) * 1280, (1 - y - 0.02f) * 720);
    }

    private void click(Button b) throws Exception {
        // Uses the button's own corner, so it follows the panel's layout rather than fixed
        // numbers.
        click(b.getX(), b.getY());
    }

    /** Centres the tile and taps its middle. */
    private void tapTile(int column, int row) throws Exception {
        MapRenderer r = d.getRenderer();
        // fitMapToView runs after the scroll, and the pixel is computed from the position they
        // leave, not from any earlier one.
        r.scrollToTile(column, row);
        r.fitMapToView();
        PointF o = r.getScrollPosition();
        float z = r.getZoomScale();
        // Map coordinates times zoom plus scroll. Columns are 0.751 apart with the centre 0.501
        // in; rows are 0.826 apart from the top with the centre half a row down, and odd columns
        // sit 0.413 further down. Tile (30, 14) gives x = o.x + 23.031 * z and y = o.y + 11.977 *
        // z.
        tap(o.x + z * (column * 0.751f + 0.501f), o.y + z * (0.826f * (row + 0.5f) + (column % 2) * 0.413f));
    }

    private MovableUnit place(int type, Nation n, int column, int row) {
        // Put in both the nation's list and the map, which the battle test checks separately when
        // the bowman dies.
        MovableUnit u = MovableUnit.createUnit(type, n);
        u.setPosition(column, row);
        n.addUnit(u);
        map.addUnit(u);
        u.refreshMoves();
        return u;
    }

    private Town placeTown(Nation n, String name, String description, int column, int row) {
        // Set on both the map tile and the nation's towns, the two places conquest and the town
        // screen read.
        Town t = new Town(n, name, description);
        t.setPosition(column, row);
        map.setTown(column, row, t);
        n.addTown(t);
        return t;
    }

    /** A nation with no relation to the others, made as the scenario loader makes nations. */
    private Nation neutral(String name, String adjective) {
        // The next free index becomes the nation's number; the fog map is cleared and the nations
        // array grows by one, with nationCount raised after the store.
        Nation n = new Nation(g.nationCount);
        n.setNames(name, adjective);
        n.getFogMap().clear();
        g.nations = Arrays.copyOf(g.nations, g.nationCount + 1);
        g.nations[g.nationCount++] = n;
        return n;
    }

    private static int count(Nation n, Class<? extends Event> type) {
        int k = 0;
        for (Event e : n.getEvents()) {
            // isInstance counts subclasses of the type as well.
            k += type.isInstance(e) ? 1 : 0;
        }
        return k;
    }

    /** The texts of a screen's widgets, one a line. */
    private static String texts(Container screen) throws Exception {
        // Read through Container itself, where the field is declared, as a Vector.
        Field children = Container.class.getDeclaredField("children");
        children.setAccessible(true);
        StringBuilder s = new StringBuilder();
        for (Object w : (Vector<?>) children.get(screen)) {
            // Every class up to Object that declares text adds a line, so a widget whose class and
            // superclass both declare it contributes two; a null text is appended as "null".
            for (Class<?> c = w.getClass(); c != Object.class; c = c.getSuperclass()) {
                try {
                    Field text = c.getDeclaredField("text");
                    text.setAccessible(true);
                    s.append(text.get(w)).append('\n');
                } catch (NoSuchFieldException e) {
                    // not this class
                }
            }
        }
        return s.toString();
    }
}
