/*
 * Stores one tile position per entity. setPosition writes column and row together, and getX and
 * getY return the same fields as getColumn and getRow.
 */
package com.evranex.engine.base.entity;

/**
 * Something that stands on one map tile; x is the column and y the row.
 */
public abstract class MapEntity {
    private int column, row;

    public final void setPosition(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public final int getColumn() {
        return column;
    }

    public final int getRow() {
        return row;
    }

    public final int getX() {
        return column;
    }

    public final int getY() {
        return row;
    }
}
