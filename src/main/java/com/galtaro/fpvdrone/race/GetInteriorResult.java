package com.galtaro.fpvdrone.race;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;

/**
 * rowMin and rowMax share the same length, one entry per gate row.
 */
public class GetInteriorResult {

    /*
     * Blocks making up the gate shape.
     */
    public ArrayList<BlockPos> blocks;

    /**
     * Indexed by gate row. Each row maps to a range of valid columns.
     */
    public int[] rowMin;
    public int[] rowMax;
}
