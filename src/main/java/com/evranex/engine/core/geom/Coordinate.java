/*
 * Tile position that stays mutable. equals and hashCode compare column and row, so a Coordinate
 * changed through set while it is stored in a hash set or map is no longer found there.
 */
package com.evranex.engine.core.geom;

/**
 * A tile position; x is the column and y the row. Mutable, so a callee can write the tile it
 * chose into it. Two coordinates are equal when they name the same tile.
 */
public final class Coordinate {
    private int column, row;

    public Coordinate(int column, int row) {
        set(column, row);
    }

    public void set(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public int getX() {
        return column;
    }

    public int getY() {
        return row;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Coordinate && ((Coordinate) o).column == column && ((Coordinate) o).row == row;
    }

    @Override
    public int hashCode() {
        // For example, (2, 5) hashes to 2 × 31 + 5 = 67, and equal coordinates always share a
        // hash.
        return column * 31 + row;
    }
}
