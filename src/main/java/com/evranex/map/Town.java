/*
 * Map cell for a town with an owner, name, description, position, population and gold. Setting the
 * population clamps negative values to zero and rebuilds the display label. The label therefore
 * tracks the current population but not later changes to the name field.
 */
package com.evranex.map;

import com.evranex.engine.core.map.MapCell;
import com.evranex.game.nation.Nation;
import com.evranex.model.city.MovableUnit;

public final class Town extends MapCell {
    private int row, column;
    String name;
    String label;
    Nation owner;
    private String description;
    MovableUnit garrison = null;
    private int population;
    private int gold;

    public Town(Nation owner, String name, String description) {
        this.owner = owner;
        this.description = description;
        this.name = name;
        // Runs after name is assigned because setPopulation builds the label from it.
        setPopulation(1);
        this.gold = 0;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }
    public void setOwner(Nation owner) {
        this.owner = owner;
    }

    public Nation getOwner() {
        return owner;
    }

    /**
     * The constructor sets no position, so both coordinates stay 0 until this is called.
     */
    public void setPosition(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /**
     * Negative values are stored as 0, e.g. setPopulation(-3) leaves population 0 and a label
     * showing 0.
     */
    public void setPopulation(int population) {
        if (population >= 0)
            this.population = population;
        else
            this.population = 0;

        label = new StringBuilder("$999").append(name).append(" $666($595").append(this.population).append("$666)").toString();
    }

    public int getPopulation() {
        return population;
    }

    /**
     * Returns the same value as getPopulation.
     */
    public int getPopulationCount() {
        return population;
    }

    /**
     * Gold is stored unchecked; any int is accepted.
     */
    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getGold() {
        return gold;
    }

    public String getDescription() {
        return description;
    }
}
