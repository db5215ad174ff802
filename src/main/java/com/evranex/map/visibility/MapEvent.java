/*
 * Subclasses answer valueAt for each tile asked about; the class holds no state of its own.
 */
package com.evranex.map.visibility;

/**
 * A value per tile that the map tints: 0 normal, 1 not enterable (dimmed), 2 garrisoned target
 * (red), 3 enemy target (green).
 */
public abstract class MapEvent {

    public abstract int valueAt(int column, int row);
}
