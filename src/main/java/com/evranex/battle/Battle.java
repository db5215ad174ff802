/*
 * Resolves combat between two movable units. Five public entry points differ only in the preview,
 * melee and assault flags they pass to resolveCombat. That method derives both ratings from unit
 * state, terrain, rivers and allied neighbours, draws one random number from the shared game and
 * fills a BattleOdds. Unless previewing, it then applies health loss, veteran and elite progress
 * and unit removal, and records the result with the game.
 */
package com.evranex.battle;

import android.util.Log;

import com.evranex.engine.core.geom.Coordinate;
import com.evranex.engine.core.map.MapCell;
import com.evranex.game.Game;
import com.evranex.map.GameMap;
import com.evranex.map.MapUtil;
import com.evranex.map.TerrainCost;
import com.evranex.map.Town;
import com.evranex.game.nation.Nation;
import com.evranex.model.city.FootUnit;
import com.evranex.model.city.MovableUnit;


public final class Battle {

    /**
     * Melee: success resets the defender instead of wounding it, and a failed attacker loses one
     * health only when captured.
     */
    public static BattleOdds attack(MovableUnit att, MovableUnit dfn) {

        return resolveCombat(att, dfn, false, true, false);
    }

    /**
     * Melee with the assault flag, so a failed attacker loses no health even when captured.
     */
    public static BattleOdds assault(MovableUnit att, MovableUnit dfn) {

        return resolveCombat(att, dfn, false, true, true);
    }

    /**
     * Ranged exchange: success costs the defender one health and failure costs the attacker one
     * health.
     */
    public static BattleOdds skirmish(MovableUnit att, MovableUnit dfn) {

        return resolveCombat(att, dfn, false, false, false);
    }

    /**
     * Ranged with the assault flag: success wounds the defender, and failure costs the attacker
     * nothing.
     */
    public static BattleOdds skirmishWithPursuit(MovableUnit att, MovableUnit dfn) {

        return resolveCombat(att, dfn, false, false, true);
    }

    /**
     * Returns the odds without changing units or recording the battle, yet still draws a random
     * number and overwrites game.combatLog.
     */
    public static BattleOdds preview(MovableUnit att, MovableUnit dfn) {

        return resolveCombat(att, dfn, true, false, false);
    }

    private static BattleOdds resolveCombat(MovableUnit att, MovableUnit dfn, boolean preview, boolean melee, boolean assault) {
        Game game = Game.getInstance();
        GameMap map = GameMap.getInstance();

        int aTerrain = map.getTerrain(att.getColumn(), att.getRow());
        int dTerrain = map.getTerrain(dfn.getColumn(), dfn.getRow());
        boolean aRiver = map.isRiver(att.getColumn(), att.getRow());
        boolean dRiver = map.isRiver(dfn.getColumn(), dfn.getRow());

        float aBase;

        // Only one attacker stat is used: morale against a disabled defender, fatigue against an
        // alerted one, and attack otherwise.
        if (dfn.isDisabled()) {

            aBase = att.getMorale();
        }
        else if (dfn.isAlerted()) {

            aBase = att.getFatigue();
        }
        else {

            aBase = att.getAttack();
        }

        boolean inTown = false;

        // Terrain cost doubles as the defender's multiplier, so dTerrain must be a valid index
        // into defenceFactors.
        float tBase = TerrainCost.defenceFactors[dTerrain];

        // a foot unit standing in a town defends with the town's modifier instead of the terrain's
        if (dfn instanceof FootUnit) {
            MapCell mc = map.getCellAt(dfn.getColumn(), dfn.getRow());
            if (mc != null && mc instanceof Town) {
                inTown = true;

                if (dfn instanceof FootUnit)
                    tBase = 1.5f;
                else
                    tBase = 1.0f;
            }
        }

        // Both multipliers count allies around the defender, not the attacker; the attack table
        // applies when the defender is in a town and the defence table otherwise.
        float attackValue = aBase * (inTown ? attackBonus(dfn) : defenseBonus(dfn));

        float defenseValue = tBase * dfn.getDefence();

        // River cells scale a side by 0.7. With both sides on rivers, the ratio between them is
        // unchanged.
        if (aRiver)
            attackValue *= 0.7f;

        if (dRiver)
            defenseValue *= 0.7f;

        int odds;
        boolean success = false;
        boolean captured = false;

        float rndFactor = game.nextFloat();
        float throwResult = (attackValue + defenseValue) * rndFactor;

        // Odds are the attacker's share as a rounded percentage; if both ratings are 0, the
        // quotient is NaN and Math.round returns 0.
        odds = Math.round(100.0f * (attackValue / (attackValue + defenseValue)));

        // Example: attack 6 and defence 4 give odds 60 and a throw of 10 * random, so the attack
        // succeeds when the throw is under 6, and in melee a throw of at least 0.75 * 4 + 6 = 9
        // captures the attacker. Odds at or above game.attackChanceLimit win whatever the throw.
        if (throwResult < attackValue || odds >= game.attackChanceLimit) {
            success = true;
        }
        else if (melee && throwResult >= 0.75f * defenseValue + attackValue) {
            // in melee a failed attacker only suffers when clearly beaten
            captured = true;
        }

        game.combatLog = new StringBuilder("attacker rating:  ").append(attackValue)
                .append("  defender rating: ").append(defenseValue)
                .append("  random: ").append(rndFactor)
                .append("  throw: ").append(throwResult).toString();

        Log.d("EvraNex", game.combatLog);

        // The defender factor stored here comes straight from the terrain table, not the town
        // value that may have gone into defenseValue.
        BattleOdds result = new BattleOdds(
                att, aTerrain, attackValue,
                dfn, dTerrain, TerrainCost.defenceFactors[dTerrain], defenseValue,
                success, captured);

        if (!preview)  {
            if (success) {
                att.incrementVeteranProgress();

                // Ranged hits remove one health, and once isAlive is false the defender is taken
                // off the map and out of its owner's units.
                if (!melee) {
                    dfn.setHealth(dfn.getHealth() - 1);
                    if (!dfn.isAlive()) {

                        att.incrementEliteProgress();

                        map.removeUnit(dfn);
                        dfn.getOwner().removeUnit(dfn);
                    }
                }
                else {
                    dfn.requestReset();
                }
            }

            else {
                // Assault failures never cost the attacker health; otherwise a ranged failure
                // always does, and a melee failure does only when captured.
                if (!assault) {
                    if (!melee || captured) {
                        att.setHealth(att.getHealth() - 1);

                        if (!att.isAlive()) {
                            map.removeUnit(att);
                            att.getOwner().removeUnit(att);
                        }
                    }
                }
            }

            game.recordBattle(result);
        }

        return result;
    }

    /**
     * Example: three allied neighbours give 1.5, or 2.0 for a war elephant, and counts above six
     * fall through to 1.0.
     */
    public static float defenseBonus(MovableUnit u) {
        GameMap map = GameMap.getInstance();
        Nation owner = u.getOwner();

        // count allied units on the adjacent cells
        int n = 0;
        for (Coordinate c : MapUtil.adjacent(new Coordinate(u.getColumn(), u.getRow()))) {
            MovableUnit cu = map.getUnitAt(c.getColumn(), c.getRow());
            if (cu != null && owner.isAlliedWith(cu.getOwner()))
                ++n;
        }

        // war elephants profit twice as much from allied support
        float special = 1.0f;
        if (u.getTypeId() == MovableUnit.TYPE_WAR_ELEPHANT)
            special = 2.0f;

        switch(n) {
            case 0:
            case 1:
                return 1.0f;

            case 2:
                // Only the added part is doubled, e.g. four allies for war elephants give 1 + 1.0 * 2 =
                // 3.0.
                return 1.0f + 0.1f * special;

            case 3:
                return 1.0f + 0.5f * special;

            case 4:
                return 1.0f + 1.0f * special;

            case 5:
                return 1.0f + 2.0f * special;

            case 6:
                return 1.0f + 4.0f * special;
        }

        return 1.0f;
    }

    /**
     * Uses the same allied-neighbour count as defenseBonus but a fixed table without the elephant
     * doubling, e.g. five allies give 2.0.
     */
    public static float attackBonus(MovableUnit u) {
        GameMap map = GameMap.getInstance();
        Nation owner = u.getOwner();

        // count allied units on the adjacent cells
        int n = 0;
        for (Coordinate c : MapUtil.adjacent(new Coordinate(u.getColumn(), u.getRow()))) {
            MovableUnit cu = map.getUnitAt(c.getColumn(), c.getRow());
            if (cu != null && owner.isAlliedWith(cu.getOwner()))
                ++n;
        }

        switch(n) {
            case 0:
            case 1:
                return 1.0f;

            case 2:
                return 1.05f;

            case 3:
                return 1.25f;

            case 4:
                return 1.5f;

            case 5:
                return 2.0f;

            case 6:
                return 3.0f;
        }

        return 1.0f;
    }

}
