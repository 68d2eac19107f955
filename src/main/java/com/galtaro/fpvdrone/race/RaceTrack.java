package com.galtaro.fpvdrone.race;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;

/**
 * Plain data holder for one race track row; gates are filled only when loaded with the track,
 * in gate order.
 */
public class RaceTrack {
    public String raceTrackId;
    public String ownerUserId;
    public String name;
    public String dimension;
    public int startPosX;
    public int startPosY;
    public int startPosZ;
    public boolean deleted;
    public long dateUpdated;
    public long dateCreated;
    /**
     * Starts empty rather than null, so a track read without its gates iterates as having none and
     * can be filled in order.
     */
    public ArrayList<RaceGate> gates = new ArrayList<>();

    /** The start block (the target block the track was built from). */
    public BlockPos getStartPos() {
        return new BlockPos(startPosX, startPosY, startPosZ);
    }
}
