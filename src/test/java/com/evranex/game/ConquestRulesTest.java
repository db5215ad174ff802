/*
 * Before each test, starts scenario 1. The tests crowd the tiles round a Cantiaci town with Roman
 * spearmen, conquer it with an equite standing on it, and then check the new owner, the
 * population, the rebels given to the old owner and the TownConqueredEvents each nation holds.
 * Calls with false, false leave the game state as it was and tell the nations at once. A call with
 * true, true opens a message in state 3 and tells them only later.
 */
package com.evranex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evranex.engine.core.event.Event;
import com.evranex.event.TownConqueredEvent;
import com.evranex.game.nation.Nation;
import com.evranex.map.GameMap;
import com.evranex.map.MapUtil;
import com.evranex.map.Town;
import com.evranex.model.city.MovableUnit;
import com.evranex.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Conquest of the towns of scenario 1: rebels for the old owner, population, who is told. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class ConquestRulesTest {
    private Game g;
    private GameMap map;
    private Nation romans, cantiaci;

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
    public void rebelsTakeTheNearestRoomOrAreDropped() {
        // Every tile next to Durovernum (population 5) is taken: its 2 rebels stand two steps off.
        Town durovernum = g.getTown("Durovernum");
        // Range 1 fills only the ring of neighbours, so the nearest free tiles for rebels are two
        // steps out.
        fill(durovernum, 1);
        // The counts are taken before the conquest, so new rebels are the units appended after
        // index units.
        int units = cantiaci.getUnits().size(), state = g.getState();
        MovableUnit equite = place(MovableUnit.TYPE_EQUITE, romans, durovernum.getColumn(), durovernum.getRow());
        assertTrue(GameController.tryConquerTown(equite, false, false));
        assertSame(romans, durovernum.getOwner());
        // The population drops by one on conquest: 5 becomes 4.
        assertEquals(4, durovernum.getPopulation());
        assertEquals(units + 2, cantiaci.getUnits().size());
        // Rebels are appended to the end of the unit list, so subList picks exactly the two new
        // ones.
        for (MovableUnit rebel : cantiaci.getUnits().subList(units, units + 2)) {
            assertEquals(2, MapUtil.distance(durovernum.getColumn(), durovernum.getRow(), rebel.getColumn(), rebel.getRow()));
            assertSame(rebel, map.getUnitAt(rebel.getColumn(), rebel.getRow()));
            assertTrue(rebel.getTypeId() == MovableUnit.TYPE_SPEARMAN || rebel.getTypeId() == MovableUnit.TYPE_BOWMAN);
        }
        // Without the message (the AI's way) the other nations are told at once.
        assertEquals(state, g.getState());
        assertEquals(1, count(cantiaci));
        assertEquals(0, count(romans));
        assertEquals(0, equite.getRemainingMoves());
        // An own town is no conquest.
        assertFalse(GameController.tryConquerTown(equite, false, false));

        // Every tile within two of Dubris (population 3) is taken: its rebel is dropped.
        Town dubris = g.getTown("Dubris");
        // Range 2 fills both rings, so no tile within two steps is left for a rebel.
        fill(dubris, 2);
        units = cantiaci.getUnits().size();
        assertTrue(GameController.tryConquerTown(place(MovableUnit.TYPE_EQUITE, romans, dubris.getColumn(), dubris.getRow()), false, false));
        // 3 becomes 2, and the unit count stays the same because the rebel had nowhere to stand.
        assertEquals(2, dubris.getPopulation());
        assertEquals(units, cantiaci.getUnits().size());
    }

    @Test
    public void villageHasNoRebels() {
        Town village = g.getTown("Portus Lemanis");
        // At population 0 nothing is taken away and no rebel appears; the population stays 0
        // rather than dropping.
        village.setPopulation(0);
        int units = cantiaci.getUnits().size();
        MovableUnit equite = place(MovableUnit.TYPE_EQUITE, romans, village.getColumn(), village.getRow());
        assertTrue(GameController.tryConquerTown(equite, true, true));
        assertEquals(3, g.getState());
        assertEquals(82, g.getDialogIcon());
        assertTrue(g.getDialogMessage().startsWith("A $999Cantiacian$666 village"));
        assertEquals(0, village.getPopulation());
        assertEquals(units, cantiaci.getUnits().size());
        // told only when the message closes
        assertEquals(0, count(cantiaci));
    }

    // ---- helpers

    /** Puts Roman spearmen on every free land tile from one to range steps off the town. */
    private void fill(Town t, int range) {
        // Scans a square 2 * range + 1 tiles on a side and keeps tiles by MapUtil.distance, so the
        // filled shape follows the map's own distance and not the square.
        for (int c = t.getColumn() - range; c <= t.getColumn() + range; c++) {
            for (int r = t.getRow() - range; r <= t.getRow() + range; r++) {
                int distance = MapUtil.distance(t.getColumn(), t.getRow(), c, r);
                // isInBounds comes first, so the other map queries are never asked about tiles off
                // the map. Distance 0 excludes the town tile, where the equite is placed
                // afterwards.
                if (map.isInBounds(c, r) && distance >= 1 && distance <= range && map.isLand(c, r)
                        && map.getUnitAt(c, r) == null && map.getCellAt(c, r) == null) {
                    place(MovableUnit.TYPE_SPEARMAN, romans, c, r);
                }
            }
        }
    }

    private MovableUnit place(int type, Nation n, int column, int row) {
        MovableUnit u = MovableUnit.createUnit(type, n);
        u.setPosition(column, row);
        n.addUnit(u);
        map.addUnit(u);
        u.refreshMoves();
        return u;
    }

    /**
     * Counts only TownConqueredEvent entries, so any other events a nation already holds do not
     * affect the checks.
     */
    private static int count(Nation n) {
        int k = 0;
        for (Event e : n.getEvents()) {
            k += e instanceof TownConqueredEvent ? 1 : 0;
        }
        return k;
    }
}
