/*
 * Before each test, starts scenario 1 through the Device stub. Units are then placed on free tiles
 * chosen by terrain and river, and each is added to its nation and to the map with refreshed
 * moves. The tests check the Battle.preview scores and the results of skirmish, attack, assault
 * and a move into an enemy. The game's private Random field is replaced by reflection with one
 * that returns fixed floats, and it is restored after each test so later tests in the same JVM get
 * the game's own.
 */
package com.evranex.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evranex.game.Game;
import com.evranex.game.GameController;
import com.evranex.game.nation.Nation;
import com.evranex.map.GameMap;
import com.evranex.map.Town;
import com.evranex.model.city.MovableUnit;
import com.evranex.stubs.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Random;

/** Battle odds and outcomes on the map of scenario 1, with the roll fixed where it matters. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class BattleRulesTest {
    /**
     * Tolerance for float scores, since products such as 4 * 0.7 are not exact in binary.
     */
    private static final float EPS = 1e-4f;
    private Game g;
    private GameMap map;
    private Nation romans, cantiaci;
    /**
     * The game's Random, saved by the first call to roll and null until then; restoreRoll writes
     * it back only when a test fixed the roll.
     */
    private Random original;

    @Before
    public void newGame() throws Exception {
        Device d = new Device();
        d.start();
        g = Game.getInstance();
        g.startGame(1, 1, false, 2);
        d.settle();
        map = GameMap.getInstance();
        romans = g.nations[0];
        cantiaci = g.nations[1];
    }

    @Test
    public void defenceByTerrainTownAndRiver() {
        MovableUnit legion = place(MovableUnit.TYPE_LEGION, romans, free(1, false));
        // A spearman (defence 4) on plains, forest and hills; in a town a foot unit gets 1.5.
        float[] factors = {1.0f, 1.5f, 2.0f};
        // Paired index by index with factors, so terrain 5 expects 4 * 1.5 = 6 and terrain 6
        // expects 4 * 2 = 8.
        int[] terrains = {1, 5, 6};
        for (int i = 0; i < 3; i++) {
            BattleOdds odds = Battle.preview(legion, place(MovableUnit.TYPE_SPEARMAN, cantiaci, free(terrains[i], false)));
            assertEquals(8f, odds.getAttackerScore(), EPS);
            assertEquals(4f * factors[i], odds.getDefenderScore(), EPS);
        }
        Town town = g.getTown("Dubris");
        MovableUnit garrison = place(MovableUnit.TYPE_SPEARMAN, cantiaci, new int[] {town.getColumn(), town.getRow()});
        // The town gives the same 4 * 1.5 = 6 as terrain 5.
        assertEquals(6f, Battle.preview(legion, garrison).getDefenderScore(), EPS);
        // A river takes 30% off either side.
        MovableUnit wet = place(MovableUnit.TYPE_SPEARMAN, cantiaci, free(1, true));
        assertEquals(4f * 0.7f, Battle.preview(legion, wet).getDefenderScore(), EPS);
        MovableUnit wetLegion = place(MovableUnit.TYPE_LEGION, romans, free(1, true));
        // The river on the attacker's own tile cuts its score: 8 * 0.7 = 5.6 against the town
        // garrison.
        assertEquals(8f * 0.7f, Battle.preview(wetLegion, garrison).getAttackerScore(), EPS);
        // a preview changes nothing
        assertEquals(2, wet.getHealth());
        assertEquals(0, legion.getVeteranProgress());
    }

    @Test
    public void winLimitAndRangedOutcomes() throws Exception {
        // Fixed before any skirmish, so every roll in this test returns 0.99 until the next call
        // to roll.
        roll(0.99f);
        // 6 against 2 is 75%, the default limit: won whatever the roll; the defender loses health.
        MovableUnit equite = place(MovableUnit.TYPE_EQUITE, romans, free(1, false));
        MovableUnit bowman = place(MovableUnit.TYPE_BOWMAN, cantiaci, free(1, false));
        assertTrue(Battle.skirmish(equite, bowman).attackerWins());
        assertEquals(1, bowman.getHealth());
        assertEquals(1, equite.getVeteranProgress());
        // 4 against 2 is 67%: a high roll loses, and the ranged attacker pays a health point.
        MovableUnit spearman = place(MovableUnit.TYPE_SPEARMAN, romans, free(1, false));
        // The bowman is still at 1 health from the first skirmish. The lost ranged attack leaves
        // it as it is, while the spearman drops from 2 to 1.
        assertFalse(Battle.skirmish(spearman, bowman).attackerWins());
        assertEquals(1, spearman.getHealth());
        assertEquals(1, bowman.getHealth());
        // a low roll wins below the limit too
        roll(0.5f);
        // 0.5 is under the 67% chance, so the attack wins and takes the bowman's last health
        // point, which removes the bowman from the map and from the Cantiaci.
        assertTrue(Battle.skirmish(spearman, bowman).attackerWins());
        assertNull(map.getUnitAt(bowman.getColumn(), bowman.getRow()));
        assertFalse(cantiaci.getUnits().contains(bowman));
        assertEquals(1, spearman.getEliteProgress());
        // An attacker that loses its last health point leaves the map and its nation.
        roll(0.99f);
        MovableUnit other = place(MovableUnit.TYPE_BOWMAN, cantiaci, free(1, false));
        // The spearman has 1 health left from the skirmish it lost above, so losing again takes
        // its last point.
        assertFalse(Battle.skirmish(spearman, other).attackerWins());
        assertNull(map.getUnitAt(spearman.getColumn(), spearman.getRow()));
        assertFalse(romans.getUnits().contains(spearman));
        // A raised limit (setting) no longer lets 75% win outright.
        g.getPreferences().edit().putInt("setting_win_always_limit", 80).commit();
        // commit writes synchronously and applySettings makes the game read the value, so the next
        // skirmish already uses 80. The equite's 75% is then below the limit, and the 0.99 roll
        // loses.
        g.applySettings();
        assertFalse(Battle.skirmish(equite, other).attackerWins());
    }

    @Test
    public void meleeCapture() throws Exception {
        // Spearman 4 against bowman 2 in melee: lost from a throw of 4, captured from 0.75 * 2 + 4.
        MovableUnit spearman = place(MovableUnit.TYPE_SPEARMAN, romans, free(1, false));
        MovableUnit bowman = place(MovableUnit.TYPE_BOWMAN, cantiaci, free(1, false));
        // At 0.8 the result is neither a win nor a hit, so the attacker keeps its 2 health.
        roll(0.8f);
        BattleOdds odds = Battle.attack(spearman, bowman);
        assertFalse(odds.attackerWins() || odds.skirmisherHit());
        assertEquals(2, spearman.getHealth());
        // At 0.95 the skirmisher hit applies, and the spearman pays one health point.
        roll(0.95f);
        odds = Battle.attack(spearman, bowman);
        assertTrue(odds.skirmisherHit());
        assertEquals(1, spearman.getHealth());
        // an assault is never paid for with health
        odds = Battle.assault(spearman, bowman);
        assertTrue(odds.skirmisherHit());
        assertEquals(1, spearman.getHealth());
        // a melee win leaves the defender's health and costs it its next turn
        roll(0.1f);
        assertTrue(Battle.attack(spearman, bowman).attackerWins());
        assertEquals(2, bowman.getHealth());
        assertTrue(bowman.isResetPending());
    }

    @Test
    public void overrunOnlyForFreshMountedKillers() {
        // A kill by a mounted unit that has not fought costs 2 moves; anything else spends them all.
        MovableUnit horseman = place(MovableUnit.TYPE_HORSEMAN, romans, free(1, false));
        // No roll is fixed in this test, so the kills rely on the attacker winning outright. The
        // fresh horseman keeps 10 moves, which means the overrun took 2 of its 12.
        GameController.moveArmyWithoutBattle(horseman, weakBowman());
        assertEquals(10, horseman.getRemainingMoves());
        // The same horseman has now fought, so its second kill spends all its moves.
        GameController.moveArmyWithoutBattle(horseman, weakBowman());
        assertEquals(0, horseman.getRemainingMoves());
        MovableUnit legion = place(MovableUnit.TYPE_LEGION, romans, free(1, false));
        GameController.moveArmyWithoutBattle(legion, weakBowman());
        assertEquals(0, legion.getRemainingMoves());
        MovableUnit tired = place(MovableUnit.TYPE_HORSEMAN, romans, free(1, false));
        tired.setRemainingMoves(1);
        GameController.moveArmyWithoutBattle(tired, weakBowman());
        assertEquals(0, tired.getRemainingMoves());
        // a defender that survives spends the mounted attacker's moves too
        MovableUnit fresh = place(MovableUnit.TYPE_HORSEMAN, romans, free(1, false));
        GameController.moveArmyWithoutBattle(fresh, place(MovableUnit.TYPE_BOWMAN, cantiaci, free(1, false)));
        assertEquals(0, fresh.getRemainingMoves());
    }

    // ---- helpers

    /** A bowman with one health point left, which any won ranged attack kills (6 or 8 against 2). */
    private MovableUnit weakBowman() {
        MovableUnit b = place(MovableUnit.TYPE_BOWMAN, cantiaci, free(1, false));
        b.setHealth(1);
        return b;
    }

    /** The game's own roll again, for whatever runs next in this JVM. */
    @After
    public void restoreRoll() throws Exception {
        if (original != null) {
            random().set(g, original);
        }
    }

    /** Fixes the battle roll; values are taken in turn, the last one repeats. */
    private void roll(final float... values) throws Exception {
        // Only the first call saves the game's Random. After several calls to roll, restoreRoll
        // still puts back the original and not an earlier stub.
        if (original == null) {
            original = (Random) random().get(g);
        }
        random().set(g, new Random() {
            int i;

            @Override
            public float nextFloat() {
                // The counter advances on each call and the index is capped at the last value, so
                // roll(0.2f, 0.9f) yields 0.2, 0.9, 0.9 and so on.
                return values[Math.min(i++, values.length - 1)];
            }
        });
    }

    private static Field random() throws Exception {
        // Looked up on every call; setAccessible lets the test read and replace the private field
        // on the instance g.
        Field random = Game.class.getDeclaredField("random");
        random.setAccessible(true);
        return random;
    }

    /** The first empty tile of the terrain, with or without a river, away from towns. */
    private int[] free(int terrain, boolean river) {
        // Scans row by row, so a call returns the same tile until a unit stands on it; each place
        // therefore moves the next call on to the next free tile.
        for (int r = 0; r < map.getRows(); r++) {
            for (int c = 0; c < map.getColumns(); c++) {
                if (map.getTerrain(c, r) == terrain && map.isRiver(c, r) == river
                        && map.getUnitAt(c, r) == null && map.getCellAt(c, r) == null && g.townAt(c, r) == null) {
                    return new int[] {c, r};
                }
            }
        }
        // Fails the test rather than returning null when the scenario map has no matching tile
        // left.
        throw new AssertionError("no free tile of terrain " + terrain);
    }

    private MovableUnit place(int type, Nation n, int[] at) {
        MovableUnit u = MovableUnit.createUnit(type, n);
        u.setPosition(at[0], at[1]);
        n.addUnit(u);
        map.addUnit(u);
        u.refreshMoves();
        return u;
    }
}
