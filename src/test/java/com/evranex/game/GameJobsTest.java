/*
 * Drives the whole app through the Device stub by tapping pixel points of a 1280x720 screen, then
 * reads Game's state number, the menu level, reports, dialogs and saved preferences. Each test
 * calls start for a fresh activity. newGame walks the menus into scenario 1, and endTurn hands
 * play to the other nation and samples the states while it moves. snapshot turns a game into text,
 * so a save and a load can be compared with one string equality. settleWorkers runs after every
 * test.
 */
package com.evranex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.evranex.britannia_free.R;
import com.evranex.condition.ConditionSet;
import com.evranex.game.nation.FogMap;
import com.evranex.game.nation.Nation;
import com.evranex.map.Town;
import com.evranex.model.city.MovableUnit;
import com.evranex.order.CommandOrder;
import com.evranex.order.MoveUnitOrder;
import com.evranex.order.Order;
import com.evranex.stubs.Device;
import com.evranex.view.GameActivity;
import com.evranex.view.MapRenderer;
import com.evranex.view.battle.MainMenuScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The game's jobs, driven through the app as the player drives it: taps on the menus, the HUD
 * (band 5 menu, band 6 end turn) and the dialogs of a 1280x720 screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class GameJobsTest {
    /**
     * Null until start runs; settleWorkers checks it so that a test failing before start does not
     * throw a second time.
     */
    private Device d;
    private Game g;

    @After
    public void settleWorkers() throws InterruptedException {
        if (d != null) {
            d.settle();
        }
    }

    /** A fresh activity from the title screen, as a newly started app shows it. */
    private void start() throws InterruptedException {
        // menuLevel is static, so a value left by an earlier test would otherwise carry over into
        // the new activity.
        MainMenuScreen.menuLevel = 1;
        d = new Device();
        d.start();
        g = Game.getInstance();
    }

    private void tap(int x, int y) throws InterruptedException {
        // The coordinates go as strings, and settle follows every tap before the caller reads the
        // state.
        d.perform("tap", "" + x, "" + y);
        d.settle();
    }

    /** Taps (the renderer's tap), then watches the states while the other nations move. */
    private List<Integer> statesAfterTap(int x, int y) throws InterruptedException {
        List<Integer> seen = new ArrayList<Integer>();
        // The renderer's onTap is called directly, without settle, so the states can be sampled
        // while the turn is still running.
        d.getRenderer().onTap(x, y);
        // Gives up after two minutes, so a computer turn that never ends stops the loop instead of
        // hanging the test.
        long end = System.currentTimeMillis() + 120000;
        for (int state = g.getState(); ; state = g.getState()) {
            // A state is recorded only when it differs from the last one, so a run of 5, 5, 4, 4,
            // 1 is kept as 5, 4, 1.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != state) {
                seen.add(state);
            }
            // Keeps looping while the state is 5 or 4 and stops at the first other state or when
            // the time is up.
            if (state != 5 && state != 4 || System.currentTimeMillis() > end) {
                break;
            }
            Thread.sleep(1);
        }
        d.frame();
        return seen;
    }

    /** Shortens the computer's pauses (AI speed "none"); it plays the same moves. */
    private void fastAi() {
        // 4 is the value settingsAreSavedAndApplied picks through the menu, where it yields
        // aiMoveDelay 1; applyAiSpeedSetting makes it take effect at once.
        g.getPreferences().edit().putInt("setting_ai_speed", 4).commit();
        MapRenderer.applyAiSpeedSetting();
    }

    /**
     * Main menu, New game or New multiplayer, scenario 1, a difficulty (x), Start; returns the
     * state right after Start, while the scenario loads.
     */
    private int newGame(boolean hotSeat, int difficultyX) throws InterruptedException {
        if (MainMenuScreen.menuLevel == 1) {
            // From the title screen (menu level 1) a tap first opens the main menu; this step is
            // skipped when the test is already there.
            tap(640, 360);
        }
        // y 234 picks New multiplayer and y 112 New game. The next tap at 346, 112 picks scenario
        // 1, and y 479 the difficulty.
        tap(346, hotSeat ? 234 : 112);
        tap(346, 112);
        tap(difficultyX, 479);
        int loading;
        // The loader's first string waits for the resources' lock, so the loading state is seen
        // however fast the scenario builds.
        synchronized (d.getController().get().getAssets()) {
            // 442, 616 is Start. onTap runs inside the lock, so the state is read before the
            // loader can move past loading.
            d.getRenderer().onTap(442, 616);
            loading = g.getState();
        }
        d.settle();
        return loading;
    }

    /** HUD End, then the confirm dialog's End turn button; the other nations then play. */
    private List<Integer> endTurn() throws InterruptedException {
        // 90, 650 is the HUD's End button, and 480, 600 is the End turn button of the confirm
        // dialog.
        tap(90, 650);
        assertEquals("end turn asks first", 9, g.getState());
        return statesAfterTap(480, 600);
    }

    private static void setOwner(Town t, Nation n) {
        // The town is taken off the old owner's list first, so it is never in two nations' lists
        // at once.
        t.getOwner().removeTown(t);
        t.setOwner(n);
        n.addTown(t);
    }

    private static String positions(Nation n) {
        StringBuilder s = new StringBuilder();
        for (MovableUnit u : n.getUnits()) {
            // One entry per unit with type, column, row, health and moves, so any move, wound or
            // spent move changes the string.
            s.append(u.getTypeId()).append('@').append(u.getColumn()).append(',').append(u.getRow())
                    .append(" h").append(u.getHealth()).append(" m").append(u.getRemainingMoves()).append(' ');
        }
        return s.toString();
    }

    /** What a saved game must bring back, in text. */
    private static String snapshot(Game g, MapRenderer r) {
        StringBuilder s = new StringBuilder("year " + g.getYear() + " difficulty " + g.getDifficulty()
                + " player " + g.getCurrentPlayer() + " multi " + g.isMultiplayer() + " zoom " + r.getZoomScale()
                + " at " + r.getScrollPosition().x + "," + r.getScrollPosition().y);
        for (Nation n : g.nations) {
            // A null controller marks a human player, as newGameBuildsScenarioOneAlsoInHotSeat
            // asserts for the Romans.
            s.append('\n').append(n.getName()).append(n.getController() == null ? " human" : " ai");
            for (Nation o : g.nations) {
                // One letter per nation in order, the nation itself included, so any war or
                // alliance that differs after loading breaks the equality.
                s.append(n.isAtWarWith(o) ? " W" : n.isAlliedWith(o) ? " A" : " N");
            }
            for (Town t : n.getTowns()) {
                s.append(' ').append(t.getName()).append('@').append(t.getColumn()).append(',').append(t.getRow())
                        .append(" p").append(t.getPopulation()).append(" g").append(t.getGold());
            }
            s.append(' ').append(positions(n));
            // only the human players' fog of war is saved
            for (int row = 0; n.getController() == null && row < g.map.getRows(); row++) {
                s.append('\n');
                for (int column = 0; column < g.map.getColumns(); column++) {
                    s.append(n.getFogMap().getFogLevel(column, row));
                }
            }
        }
        return s.toString();
    }

    @Test
    public void startShowsTheTitleAndATapOpensTheMenu() throws Exception {
        start();
        assertTrue(d.getController().get() instanceof GameActivity);
        assertEquals(0, g.getState());
        assertEquals(1, MainMenuScreen.menuLevel);
        tap(640, 360);
        assertEquals(0, g.getState());
        assertEquals("main menu", 2, MainMenuScreen.menuLevel);
    }

    @Test
    public void newGameBuildsScenarioOneAlsoInHotSeat() throws Exception {
        start();
        assertEquals("loading", 13, newGame(false, 640));
        assertEquals("then the report", 12, g.getState());
        assertEquals(g.getString(R.string.PRB_cam01_sc01_short_description), g.getReport().getText());
        // 640, 630 closes the report and shows the map (state 1).
        tap(640, 630);
        assertEquals("the map", 1, g.getState());

        assertEquals(2, g.nationCount);
        Nation romans = g.nations[0], cantiaci = g.nations[1];
        assertEquals("Romans", romans.getName());
        assertEquals("Cantiaci", cantiaci.getName());
        assertSame(romans, g.getCurrentNation());
        assertTrue(romans.isAtWarWith(cantiaci) && cantiaci.isAtWarWith(romans));
        assertFalse(romans.isAtWarWith(romans));
        assertNull(romans.getController());
        assertNotNull(cantiaci.getController());
        assertEquals(1, g.getYear());
        assertEquals(2, g.getDifficulty());
        assertSame(romans, g.getTown("Rutupiae").getOwner());
        for (String name : new String[] {"Durovernum", "Dubris", "Portus Lemanis"}) {
            assertSame(cantiaci, g.getTown(name).getOwner());
        }
        assertFalse(romans.getUnits().isEmpty());
        assertFalse(cantiaci.getUnits().isEmpty());
        MovableUnit first = romans.getUnits().get(0);
        Town far = g.getTown("Portus Lemanis");
        FogMap fog = romans.getFogMap();
        assertTrue(fog.isVisible(first.getColumn(), first.getRow()));
        assertEquals("undiscovered", 0, fog.getFogLevel(far.getColumn(), far.getRow()));

        // 90, 540 goes back to the main menu (state 0), from which the second game starts in hot
        // seat.
        tap(90, 540);
        newGame(true, 640);
        tap(640, 630);
        assertTrue(g.isMultiplayer());
        assertNull(g.nations[0].getController());
        assertNull("hot seat: both play here", g.nations[1].getController());
    }

    @Test
    public void endTurnLetsTheCantiaciPlayAndTheRomansHearOfIt() throws Exception {
        start();
        fastAi();
        newGame(false, 640);
        tap(640, 630);
        Nation romans = g.nations[0], cantiaci = g.nations[1];
        String before = positions(cantiaci);
        int romanUnits = romans.getUnits().size();

        List<Integer> states = endTurn();
        assertTrue("computer's turn: " + states, states.contains(4));
        // The Romans' turn may open on the map or on a report of what happened, so both states are
        // accepted.
        assertTrue(g.getState() == 1 || g.getState() == 12);
        assertSame(romans, g.getCurrentNation());
        assertEquals("play wrapped to the Romans", 2, g.getYear());
        assertFalse("Cantiaci units moved", before.equals(positions(cantiaci)));

        // Within a few turns the Cantiaci's attacks kill Roman units or take a Roman town, and
        // the Romans' report tells of it.
        for (int turn = 2; turn <= 15 && g.getState() == 1; turn++) {
            // Up to 14 more turns, taking year 2 to at most 16. The loop stops early once a report
            // (state 12) interrupts, because endTurn expects the map.
            endTurn();
        }
        assertEquals("a report for the Romans by year 16", 12, g.getState());
        String report = g.getReport().getText();
        assertTrue(report, report.contains("killed") || report.contains("conquered"));
        assertTrue(romans.getUnits().size() < romanUnits || g.getTown("Rutupiae").getOwner() != romans);
        tap(640, 630);
        assertEquals(1, g.getState());
    }

    @Test
    public void victoryAndDefeatEndTheGame() throws Exception {
        start();
        newGame(false, 640);
        tap(640, 630);
        Nation romans = g.nations[0], cantiaci = g.nations[1];
        // The lists are copied before removing, so the loops never iterate a list they are
        // changing.
        for (MovableUnit u : new ArrayList<MovableUnit>(cantiaci.getUnits())) {
            g.map.removeUnit(u);
            cantiaci.removeUnit(u);
        }
        for (Town t : new ArrayList<Town>(cantiaci.getTowns())) {
            setOwner(t, romans);
        }
        endTurn();
        SharedPreferences prefs = g.getPreferences();
        assertEquals("won", 3, g.getState());
        assertEquals(g.getString(R.string.PRB_cam01_sc01_win_romans), g.getDialogMessage());
        assertEquals(1, g.getCampaignProgress(1));
        // Winning deletes the save: the key reads 0, and the default of -1 shows the key is still
        // present.
        assertEquals("saved game gone", 0, prefs.getInt("game_in_progress", -1));
        // 640, 610 is the dialog's button, which sits lower than the report's 640, 630.
        tap(640, 610);
        assertEquals("back to the menu", 0, g.getState());
        // The free build has one scenario: scenario 2 stays locked after winning the first.
        tap(346, 112);
        // After New game, y 234 picks scenario 2. Start then leaves the state at 0 because that
        // scenario does not begin.
        tap(346, 234);
        tap(442, 616);
        assertEquals(0, g.getState());
        tap(1037, 616);

        newGame(false, 640);
        tap(640, 630);
        // Taking Rutupiae meets the Cantiaci condition, as victoryConditionsOfTheScenario checks,
        // so the turn's end brings defeat.
        setOwner(g.getTown("Rutupiae"), g.nations[1]);
        endTurn();
        assertEquals("lost", 3, g.getState());
        assertEquals(g.getString(R.string.PRB_cam01_sc01_win_cantiaci), g.getDialogMessage());
        assertEquals("no progress for a defeat", 1, g.getCampaignProgress(1));
        assertEquals(0, prefs.getInt("game_in_progress", -1));
        tap(640, 610);
        assertEquals(0, g.getState());
    }

    @Test
    public void saveAndContinueBringBackTheGame() throws Exception {
        start();
        fastAi();
        // Difficulty x 1037 instead of 640, so the snapshot's difficulty differs from that of the
        // default game.
        newGame(false, 1037);
        tap(640, 630);
        Nation romans = g.nations[0], cantiaci = g.nations[1];
        MovableUnit u = romans.getUnits().get(0);
        Town durovernum = g.getTown("Durovernum");
        // A direct move and a conquest without the message change owners, population and rebels,
        // all of which the snapshot must bring back.
        g.map.moveUnit(u, durovernum.getColumn(), durovernum.getRow());
        assertTrue(GameController.tryConquerTown(u, false, false));
        endTurn();
        if (g.getState() == 12) {
            tap(640, 630);
        }
        romans.getUnits().get(1).setHealth(1);
        Game.formAlliance(romans, cantiaci);
        tap(90, 180);
        String saved = snapshot(g, d.getRenderer());
        // The old array is kept to prove that loading built new nations rather than reusing these
        // ones.
        Nation[] before = g.nations;

        tap(90, 540);
        assertEquals("menu", 0, g.getState());
        SharedPreferences prefs = g.getPreferences();
        assertEquals(1, prefs.getInt("game_in_progress", 0));
        // A fresh activity, then 870, 112 loads the single-player save; later, 870, 234 loads the
        // hot-seat one.
        start();
        tap(640, 360);
        tap(870, 112);
        assertEquals(1, g.getState());
        assertNotSame(before, g.nations);
        assertEquals(saved, snapshot(g, d.getRenderer()));

        // Hot seat keeps its own slot and the player whose turn it is.
        tap(90, 540);
        newGame(true, 640);
        tap(640, 630);
        endTurn();
        if (g.getState() == 12) {
            tap(640, 630);
        }
        // After one end turn in hot seat it is the second player's turn, which the save must keep.
        assertEquals(1, g.getCurrentPlayer());
        saved = snapshot(g, d.getRenderer());
        tap(90, 540);
        assertEquals(1, prefs.getInt("multiplayer_game_in_progress", 0));
        assertTrue(prefs.getBoolean("slot2_savegame_is_multiplayer", false));
        tap(870, 234);
        assertEquals(1, g.getState());
        assertEquals(saved, snapshot(g, d.getRenderer()));
    }

    @Test
    public void settingsAreSavedAndApplied() throws Exception {
        start();
        tap(640, 360);
        tap(346, 356);
        assertEquals("settings", 10, g.getState());
        tap(1150, 300);   // general page: confirm end turn, No
        tap(1120, 68);    // next page: rules
        tap(1100, 184);   // AI speed none
        tap(1150, 414);   // attacker always wins at 100%
        tap(640, 650);    // Close
        assertEquals(0, g.getState());
        SharedPreferences prefs = g.getPreferences();
        assertFalse(prefs.getBoolean("setting_confirm_end_turn", true));
        assertEquals(4, prefs.getInt("setting_ai_speed", 0));
        assertEquals(100, prefs.getInt("setting_win_always_limit", 0));
        assertTrue("untouched settings keep their defaults", prefs.getBoolean("setting_confirm_battles", false));
        assertFalse(g.confirmEndTurn);
        assertEquals(100, g.attackChanceLimit);
        assertEquals(1, MapRenderer.aiMoveDelay);

        newGame(false, 640);
        tap(640, 630);
        // With the confirmation off, the HUD's End goes straight into the computer's turn, so
        // state 9 never appears.
        List<Integer> states = statesAfterTap(90, 650);
        assertFalse("no confirm: " + states, states.contains(9));
        assertTrue(states.contains(4));
        assertEquals(2, g.getYear());
    }

    @Test
    public void scenarioOrdersRunAtTheirYear() throws Exception {
        start();
        fastAi();
        newGame(false, 640);
        tap(640, 630);
        Nation romans = g.nations[0];
        Town rutupiae = g.getTown("Rutupiae");
        int units = romans.getUnits().size();
        Vector<Order> orders = new Vector<Order>();
        // Two orders for year 2 and one for year 3: after the first end turn only one unit has
        // been added and the message shows; after the second, a second unit has been added.
        orders.add(new MoveUnitOrder(2, romans, "Legion", rutupiae.getColumn(), rutupiae.getRow()));
        orders.add(new CommandOrder(2, "Reinforcements have landed."));
        orders.add(new MoveUnitOrder(3, romans, "Legion", rutupiae.getColumn(), rutupiae.getRow()));
        g.setOrders(orders);

        endTurn();
        assertEquals(2, g.getYear());
        assertEquals("the year's message", 3, g.getState());
        assertEquals("Reinforcements have landed.", g.getDialogMessage());
        assertEquals("only year 2's unit", units + 1, romans.getUnits().size());
        // Closing the message returns to the map, and endTurn can only run from there.
        tap(640, 610);
        assertEquals(1, g.getState());
        endTurn();
        assertEquals(3, g.getYear());
        assertEquals(units + 2, romans.getUnits().size());
    }

    // ---- rules the jobs rest on

    @Test
    public void turnStartHealsRefreshesMovesAndPaysTowns() throws Exception {
        start();
        // Hot seat, so after the Romans end their turn the Cantiaci are a human player, and their
        // turn start can be checked without the computer moving.
        newGame(true, 640);
        tap(640, 630);
        Nation cantiaci = g.nations[1];
        Town durovernum = g.getTown("Durovernum"), dubris = g.getTown("Dubris");
        List<MovableUnit> units = cantiaci.getUnits();
        // Five Cantiaci units from the scenario, each set up for one case; the scenario must
        // provide at least five.
        MovableUnit rested = units.get(0), fought = units.get(1), afield = units.get(2);
        MovableUnit skirmished = units.get(3), spent = units.get(4);
        // rested and fought stand on Cantiaci towns while afield stays where it was, and all three
        // start at 1 health.
        g.map.moveUnit(rested, durovernum.getColumn(), durovernum.getRow());
        g.map.moveUnit(fought, dubris.getColumn(), dubris.getRow());
        for (MovableUnit u : new MovableUnit[] {rested, fought, afield}) {
            u.setHealth(1);
        }
        fought.setFought(true);
        // requestReset marks the unit as meleeCapture's beaten bowman is marked, so the unit gets
        // no moves at the start of its turn.
        skirmished.requestReset();
        spent.setRemainingMoves(0);
        int gold = durovernum.getGold();

        endTurn();
        assertSame(cantiaci, g.getCurrentNation());
        assertEquals("rested in an own town", 2, rested.getHealth());
        assertEquals("fought last turn", 1, fought.getHealth());
        assertEquals("not in a town", 1, afield.getHealth());
        assertFalse(fought.hasFought());
        assertEquals(0, skirmished.getRemainingMoves());
        assertEquals(spent.getMaxMoves(), spent.getRemainingMoves());
        // Gold rises by the population: for example, population 5 with 10 gold becomes 15.
        assertEquals("income is the population", gold + durovernum.getPopulation(), durovernum.getGold());
        assertEquals("the year waits for the Romans", 1, g.getYear());
    }

    @Test
    public void victoryConditionsOfTheScenario() throws Exception {
        start();
        newGame(false, 640);
        tap(640, 630);
        Nation romans = g.nations[0], cantiaci = g.nations[1];
        // A nation without conditions plays its turn; an empty set is no victory.
        Nation iceni = new Nation(2);
        iceni.setNames("Iceni", "Icenian");
        // A new nation with no victory conditions set is put between the two, so it takes the turn
        // after the Romans and its empty set wins nothing. The array and nationCount are replaced
        // together so that they agree.
        g.nations = new Nation[] {romans, iceni, cantiaci};
        g.nationCount = 3;
        endTurn();
        assertEquals(1, g.getState());
        assertTrue(g.isInProgress());
        assertSame(iceni, g.getCurrentNation());

        ConditionSet romanGoal = romans.getVictoryConditions(), cantiacGoal = cantiaci.getVictoryConditions();
        assertFalse(romanGoal.allSatisfied());
        // The copy is kept so that one unit can be given back to test the unit condition on its
        // own.
        List<MovableUnit> left = new ArrayList<MovableUnit>(cantiaci.getUnits());
        for (MovableUnit u : left) {
            g.map.removeUnit(u);
            cantiaci.removeUnit(u);
        }
        assertFalse("towns left", romanGoal.allSatisfied());
        for (Town t : new ArrayList<Town>(cantiaci.getTowns())) {
            setOwner(t, romans);
        }
        // The unit is added only to the nation's list and not to the map, which is already enough
        // to fail the condition.
        cantiaci.addUnit(left.get(0));
        assertFalse("a unit left", romanGoal.allSatisfied());
        cantiaci.removeUnit(left.get(0));
        assertTrue(romanGoal.allSatisfied());
        assertFalse(cantiacGoal.allSatisfied());
        setOwner(g.getTown("Rutupiae"), cantiaci);
        assertTrue("Rutupiae taken", cantiacGoal.allSatisfied());
    }
}
