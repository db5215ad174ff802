/*
 * Checks the Pathfinder on a freshly started game. It covers the cost of entering each kind of
 * terrain, how reachable() handles enemy units, their zones of control and foreign towns, and the
 * fact that road-building paths (no nation, no unit) pass over units. Each test first plays the
 * start menus through MapJobsTest.newGame and then reads the Game, GameMap and Pathfinder
 * singletons. Tests change that shared map directly (terrain, unit positions, town owners), so
 * each one relies on the before-hook starting a new game.
 */
package com.evranex.game.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evranex.engine.core.geom.Coordinate;
import com.evranex.engine.core.grid.PathResult;
import com.evranex.game.Game;
import com.evranex.game.nation.Nation;
import com.evranex.map.GameMap;
import com.evranex.map.MapJobsTest;
import com.evranex.map.MapUtil;
import com.evranex.map.Town;
import com.evranex.map.visibility.MovementRange;
import com.evranex.model.city.MovableUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Vector;

/** Movement rules on the Cantiaci map of a new game (Romans are nations[0], Cantiaci [1]). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class PathfinderTest {
    private Game game;
    private GameMap map;
    private Pathfinder pf;
    private Nation romans, cantiaci;

    @Before
    public void newGame() throws Exception {
        // The menus must run first, because the fields below are read from the game they start.
        MapJobsTest.newGame();
        game = Game.getInstance();
        map = GameMap.getInstance();
        pf = Pathfinder.getInstance();
        romans = game.nations[0];
        cantiaci = game.nations[1];
    }

    /** Cost of the cheapest way from one tile to the other for road building (no unit). */
    private int cost(int sc, int sr, int dc, int dr) {
        // findPath returns null for a destination it cannot reach, as the water case shows, so
        // this helper is only called with land destinations.
        return pf.findPath(game, sc, sr, dc, dr, null, null).getCost(game, 1);
    }

    /**
     * Asks for the tiles reachable from the unit's own tile with a given budget instead of its
     * remaining moves, so a test can rule out cost as the limit by passing a generous number.
     */
    private boolean reaches(MovableUnit unit, int moves, int column, int row) {
        return pf.reachable(unit.getColumn(), unit.getRow(), moves, unit.getOwner(), unit)
                .contains(new Coordinate(column, row));
    }

    @Test
    public void entryCosts() {
        // Each call is a one-step path between neighbours and the start is never paid for, so the
        // number is the entry cost of the destination tile alone.
        assertEquals(2, cost(33, 20, 33, 21)); // plains
        assertEquals(4, cost(34, 21, 35, 21)); // forest
        assertEquals(4, cost(4, 28, 4, 29)); // hills
        assertEquals(8, cost(18, 9, 19, 9)); // river
        assertEquals(1, cost(12, 20, 13, 20)); // road
        assertEquals(1, cost(12, 17, 12, 18)); // town (Durovernum)
        // The two terrain codes set here are judged only by the costs asserted below: entering the
        // first costs 10, entering the second costs 2.
        map.setTerrain(33, 22, 2); // the scenario has no mountains or desert
        map.setTerrain(34, 22, 4);
        assertEquals(10, cost(33, 21, 33, 22));
        assertEquals(2, cost(33, 21, 34, 22));
        assertNull(pf.findPath(game, 36, 20, 37, 20, null, null)); // water

        // road, road, town: the start is not paid for
        PathResult path = pf.findPath(game, 13, 20, 12, 18, null, null);
        // The start (13, 20) is free, and the road, road and town entries cost 1 each, giving 3;
        // the steps include both the start and the destination.
        assertEquals(3, path.getCost(game, 1));
        assertEquals(new Coordinate(13, 20), path.getSteps().firstElement());
        assertEquals(new Coordinate(12, 18), path.getSteps().lastElement());
    }

    @Test
    public void fullMovesStepOntoCostlyNeighbour() {
        MovableUnit auxilia = map.getUnitAt(28, 13); // 6 moves, a river (8) to the north
        // A value of 0 marks a tile the unit can enter and 1 one it cannot. With all 6 moves left,
        // it may still step onto a neighbour that costs 8.
        assertEquals(0, new MovementRange(auxilia, 28, 13).valueAt(28, 12));
        assertEquals(1, new MovementRange(auxilia, 28, 13).valueAt(30, 12)); // not a neighbour
        // One move short of full, the exception no longer applies, so the river neighbour is shut.
        auxilia.setRemainingMoves(5);
        assertEquals(1, new MovementRange(auxilia, 28, 13).valueAt(28, 12));
    }

    @Test
    public void enemyUnitsStopAndBlock() {
        MovableUnit equite = map.getUnitAt(34, 19);
        map.moveUnit(equite, 28, 19);
        MovableUnit bowman = map.getUnitAt(25, 19);
        // With 12 moves cost is no limit, so reaching the tile next to the enemy bowman shows that
        // such a tile can be entered but ends the move.
        assertTrue(reaches(equite, 12, 26, 20)); // next to the bowman: a last step
        assertFalse(reaches(equite, 12, 24, 21)); // only through its zone of control

        // the bowman's tile is never a step nor a destination
        for (Coordinate c : pf.findPath(game, 24, 19, 26, 19, romans, equite).getSteps()) {
            assertFalse(c.equals(new Coordinate(25, 19)));
        }
        // An enemy-occupied tile is not accepted as a destination, even from a neighbouring tile.
        assertNull(pf.findPath(game, 26, 19, 25, 19, romans, equite));

        // With the bowman gone the same destination opens up, which shows the block came from the
        // unit and not from the terrain.
        map.removeUnit(bowman);
        assertTrue(reaches(equite, 12, 24, 21));
    }

    @Test
    public void foreignTownIsALastStep() {
        // The guard is taken off both the map and its nation, so only the town rule is in play.
        MovableUnit guard = map.getUnitAt(13, 17);
        map.removeUnit(guard);
        cantiaci.removeUnit(guard);
        MovableUnit equite = map.getUnitAt(34, 19);
        map.moveUnit(equite, 13, 20);
        // road, road, Durovernum, road: 4 moves would do
        assertTrue(reaches(equite, 4, 12, 18));
        // The tile beyond Durovernum is within 4 moves but still out of reach, because entering a
        // foreign town ends the move.
        assertFalse(reaches(equite, 4, 11, 17));
        ((Town) map.getCellAt(12, 18)).setOwner(romans);
        // Once the town belongs to the Romans, the unit may pass through it.
        assertTrue(reaches(equite, 4, 11, 17));
    }

    @Test
    public void roadBuildingIgnoresUnits() {
        // Durovernum to Dubris, which Cantiaci units ring
        Vector<Coordinate> steps = pf.findPath(game, 12, 18, 31, 37, null, null).getSteps();
        assertEquals(new Coordinate(12, 18), steps.firstElement());
        assertEquals(new Coordinate(31, 37), steps.lastElement());
        // Every step must be one tile from the previous step and on land, so the path is an
        // unbroken land route even where Cantiaci units stand.
        for (int i = 1; i < steps.size(); i++) {
            Coordinate a = steps.get(i - 1), b = steps.get(i);
            assertEquals(1, MapUtil.distance(a.getColumn(), a.getRow(), b.getColumn(), b.getRow()));
            assertTrue(map.isLand(b.getColumn(), b.getRow()));
        }
        // With no nation or unit, the guard's tile is a valid destination; for the Roman equite
        // the same tile is enemy-held and gives null.
        assertNotNull(pf.findPath(game, 12, 18, 13, 17, null, null)); // the guard's tile
        assertNull(pf.findPath(game, 12, 18, 13, 17, romans, map.getUnitAt(34, 19)));
    }
}
