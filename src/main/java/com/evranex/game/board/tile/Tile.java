package com.evranex.game.board.tile;

/**
 * The tile a unit is attached to. It carries nothing yet.
 */
public class Tile {
}
