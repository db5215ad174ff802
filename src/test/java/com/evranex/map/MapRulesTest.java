/*
 * Checks the fixed content of the scenario map and the rules GameMap applies to it, on a game
 * started by MapJobsTest.newGame. It covers towns and their roads, the river count, attack range
 * values, fog levels before and after moving a unit and across a save and reload, unit placement
 * and territory. The Device is kept because saving and loading need its renderer.
 */
package com.evranex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evranex.engine.core.geom.Coordinate;
import com.evranex.game.Game;
import com.evranex.game.nation.FogMap;
import com.evranex.game.nation.Nation;
import com.evranex.map.visibility.AttackRange;
import com.evranex.model.city.MovableUnit;
import com.evranex.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Vector;

/** The map of a new game of scenario 1 (Romans are nations[0], Cantiaci [1]). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class MapRulesTest {
    private Device d;
    private Game game;
    private GameMap map;
    private Nation romans, cantiaci;

    @Before
    public void newGame() throws Exception {
        d = MapJobsTest.newGame();
        game = Game.getInstance();
        map = GameMap.getInstance();
        romans = game.nations[0];
        cantiaci = game.nations[1];
    }

    /**
     * Asserts that the owner is the same in both directions (the town's owner and the owner's town
     * list) and that the town tile has a road, then returns the town.
     */
    private Town town(int column, int row, Nation owner) {
        Town t = (Town) map.getCellAt(column, row);
        assertSame(owner, t.getOwner());
        assertTrue(owner.getTowns().contains(t) && map.hasRoad(column, row));
        return t;
    }

    @Test
    public void cantiaciMap() {
        assertEquals(44, map.getColumns());
        assertEquals(48, map.getRows());
        assertEquals("Rutupiae", town(31, 15, romans).getName());
        assertEquals("Durovernum", town(12, 18, cantiaci).getName());
        town(31, 37, cantiaci);
        town(9, 46, cantiaci);

        // the roads join Durovernum, Dubris and Portus Lemanis; Rutupiae has none
        HashSet<Coordinate> joined = new HashSet<Coordinate>();
        Vector<Coordinate> open = new Vector<Coordinate>();
        open.add(new Coordinate(12, 18));
        // Breadth-first flood over road tiles from Durovernum. Non-road tiles are dequeued but
        // never expanded, and joined.add returns false for a tile already seen, which stops the
        // loop from revisiting tiles.
        while (!open.isEmpty()) {
            Coordinate c = open.remove(0);
            if (map.hasRoad(c.getColumn(), c.getRow()) && joined.add(c)) {
                open.addAll(MapUtil.adjacent(c));
            }
        }
        assertTrue(joined.contains(new Coordinate(31, 37)) && joined.contains(new Coordinate(9, 46)));
        // No neighbour of Rutupiae has a road, so its town tile links to no other road tile.
        for (Coordinate c : MapUtil.adjacent(new Coordinate(31, 15))) {
            assertTrue(!map.hasRoad(c.getColumn(), c.getRow()));
        }

        // Scans every tile of the 44 by 48 map; the expected total of 90 is a scenario constant.
        int rivers = 0;
        for (int r = 0; r < 48; r++) {
            for (int c = 0; c < 44; c++) {
                rivers += map.isRiver(c, r) ? 1 : 0;
            }
        }
        assertEquals(90, rivers);
        // A river tile also counts as land, while (37, 20) is water.
        assertTrue(map.isRiver(19, 9) && map.isLand(19, 9) && !map.isLand(37, 20));
    }

    @Test
    public void attackRangeValues() {
        MovableUnit guard = map.getUnitAt(13, 17);
        // A unit moved into Durovernum makes it garrisoned, and the equite at (13, 18) then
        // neighbours both the town and the guard in the field.
        map.moveUnit(map.getUnitAt(20, 16), 12, 18); // a garrison for Durovernum
        MovableUnit equite = map.getUnitAt(34, 19);
        map.moveUnit(equite, 13, 18);

        AttackRange range = new AttackRange(equite, 13, 18);
        // Values as asserted: 2 for a garrisoned target, 3 for one in the field, 0 for the own
        // tile and free neighbours, and 1 for everything else.
        assertEquals(2, range.valueAt(12, 18)); // garrisoned
        assertEquals(3, range.valueAt(13, 17)); // in the field
        assertEquals(0, range.valueAt(13, 18));
        assertEquals(0, range.valueAt(13, 19));
        assertEquals(1, range.valueAt(33, 19)); // far, and an own unit stands there
        assertEquals(1, range.valueAt(37, 20)); // water

        // Without moves, even the own tile and the guard become 1, and building the range leaves
        // the guard where it was.
        equite.setRemainingMoves(0);
        range = new AttackRange(equite, 13, 18);
        assertEquals(1, range.valueAt(13, 18));
        assertEquals(1, range.valueAt(13, 17));
        assertSame(guard, map.getUnitAt(13, 17));
    }

    @Test
    public void fogLevelsSurviveSaveAndLoad() throws Exception {
        FogMap fog = romans.getFogMap();
        // Level 2 is a tile seen now, 1 a tile seen earlier but not now, and 0 one never seen, as
        // the levels before and after the legion moves show.
        assertEquals(2, fog.getFogLevel(34, 23)); // the legion at (34, 20) sees it
        assertEquals(0, fog.getFogLevel(34, 30));
        assertEquals(0, fog.getFogLevel(9, 46));
        map.moveUnit(map.getUnitAt(34, 20), 34, 30);
        game.refreshVisibility();
        assertEquals(1, fog.getFogLevel(34, 23));
        assertEquals(2, fog.getFogLevel(34, 30));
        assertEquals(0, fog.getFogLevel(9, 46));
        // Off-map columns on either side read as 0.
        assertEquals(0, fog.getFogLevel(-1, 0) + fog.getFogLevel(44, 0));

        // The snapshot is indexed by row, then column, matching the loops.
        int[][] saved = new int[48][44];
        for (int r = 0; r < 48; r++) {
            for (int c = 0; c < 44; c++) {
                saved[r][c] = fog.getFogLevel(c, r);
            }
        }
        game.saveState(game.getPreferences(), d.getRenderer());
        game.continueGame(game.getPreferences(), d.getRenderer(), false);
        d.settle();
        assertEquals(1, game.getState());
        // Loading builds new nations, so the romans field is stale from here on and the fog is
        // read from nations[0] again.
        assertNotSame(romans, game.nations[0]); // the nations were loaded anew
        fog = game.nations[0].getFogMap();
        for (int r = 0; r < 48; r++) {
            for (int c = 0; c < 44; c++) {
                // The message names the failing tile as column,row.
                assertEquals(c + "," + r, saved[r][c], fog.getFogLevel(c, r));
            }
        }
    }

    @Test
    public void unitsAndTerritory() {
        MovableUnit legion = map.getUnitAt(34, 20);
        map.moveUnit(legion, 35, 20);
        assertNull(map.getUnitAt(34, 20));
        assertSame(legion, map.getUnitAt(35, 20));
        assertEquals(35, legion.getColumn());
        MovableUnit auxilia = map.getUnitAt(33, 19);
        // The unit's own position now says (35, 20) while the map still holds it at (33, 19), so
        // removeUnit must not clear the legion at (35, 20).
        auxilia.setPosition(35, 20); // removing a unit that is not on its tile leaves the tile
        map.removeUnit(auxilia);
        assertSame(legion, map.getUnitAt(35, 20));
        // Off-map queries return null rather than failing.
        assertNull(map.getUnitAt(-1, 20));
        assertNull(map.getCellAt(44, 0));

        // territory: the owner of a town within two tiles on the same land
        assertSame(romans, map.getOwnerAt(31, 15));
        // (31, 17) is two rows from Rutupiae and still Roman; (31, 18), at distance 3, belongs to
        // no one.
        assertSame(romans, map.getOwnerAt(31, 17));
        assertNull(map.getOwnerAt(31, 18));
        assertNull(map.getOwnerAt(32, 15)); // sea
        assertSame(cantiaci, map.getOwnerAt(11, 17));
        ((Town) map.getCellAt(12, 18)).setOwner(romans);
        // Changing a town's owner changes the ownership of its territory at once.
        assertSame(romans, map.getOwnerAt(11, 17));
    }
}
