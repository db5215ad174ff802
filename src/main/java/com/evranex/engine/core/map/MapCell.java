package com.evranex.engine.core.map;

/**
 * Whatever occupies a tile's cell layer; Town is the only kind.
 */
public abstract class MapCell {
}
