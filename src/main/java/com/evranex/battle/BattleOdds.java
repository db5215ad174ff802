/*
 * Immutable record of one combat roll. The constructor keeps only the two ratings and the two
 * outcome flags, and the getters hand them back unchanged to the caller that applies the result
 * and to the battle panel.
 */
package com.evranex.battle;

import com.evranex.model.city.MovableUnit;

/**
 * Outcome of one roll in Battle.resolveCombat. Only the two ratings and the outcome are read, so
 * the units and terrain passed in are not kept.
 */
public final class BattleOdds {
    private final float attackValue;
    private final float defenseValue;
    /**
     * Read back through skirmisherHit, not under a getter of its own name.
     */
    private final boolean success;
    private final boolean captured;

    public BattleOdds(MovableUnit att, int aTerrain, float attackValue,
            MovableUnit dfn, int dTerrain, float dTerrainCost, float defenseValue,
            boolean success, boolean captured) {
        this.attackValue = attackValue;
        this.defenseValue = defenseValue;
        this.success = success;
        this.captured = captured;
    }

    public boolean attackerWins() {
        return success;
    }

    /**
     * True when a failed melee attacker was clearly beaten.
     */
    public boolean skirmisherHit() {
        return captured;
    }

    public float getAttackerScore() {
        return attackValue;
    }

    public float getDefenderScore() {
        return defenseValue;
    }
}
