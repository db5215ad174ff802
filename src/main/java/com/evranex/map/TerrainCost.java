/*
 * Holds the defence multiplier for each terrain type, read by battle resolution through the
 * terrain index.
 */
package com.evranex.map;

public final class TerrainCost {

    // indexed by terrain type
    public static final float defenceFactors[] = {
            1.0f,
            1.0f,
            2.5f,
            1.0f,
            1.0f,
            1.5f,
            2.0f
    };

}
