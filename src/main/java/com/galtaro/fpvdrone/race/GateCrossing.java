/*
 * Decides whether a move from one point to the next crossed a race gate: it intersects the
 * movement segment with the gate's plane, floors the hit point to a block, then checks that block
 * against the gate's bounds and per-row column ranges. It keeps no state; callers pass the gate
 * and get the hit point back through an array.
 */
package com.galtaro.fpvdrone.race;

import net.minecraft.core.BlockPos;

public final class GateCrossing {

    /**
     * Equals single-precision float machine epsilon, used as the near-zero threshold below.
     */
    private static final double FLT_EPSILON = 1.19209290e-07;

    private GateCrossing() {
    }

    /**
     * Check the trajectory for passing a gate.
     * This is done through checking for intersection of a line segment with a plane.
     * Then checking if that intersection point is within the bounds of the gate's 2d rectangle on that plane.
     * Then checking if that point is also a block that is part of the gate geometry.
     */
    public static boolean passedThrough(RaceGate gate, String dimension, double[] prev, double[] cur, double[] intersection) {
        if (!dimension.equals(gate.dimension)) {
            return false;
        }
        double dx = cur[0] - prev[0];
        double dy = cur[1] - prev[1];
        double dz = cur[2] - prev[2];
        double travel2 = dx * dx + dy * dy + dz * dz;
        // No movement gives no direction to normalise, so it returns before dividing by zero
        // length.
        if (travel2 == 0.0) {
            return false;
        }
        double len = Math.sqrt(travel2);
        double ux = dx / len;
        double uy = dy / len;
        double uz = dz / len;

        double nx = gate.normal.x;
        double ny = gate.normal.y;
        double nz = gate.normal.z;

        // Translate the gate forward by 0.5 so it aligns with our logical block bounds.
        double px = gate.origin.getX() + Math.abs(nx) * 0.5;
        double py = gate.origin.getY() + Math.abs(ny) * 0.5;
        double pz = gate.origin.getZ() + Math.abs(nz) * 0.5;
        // Plane constant d in n·p = d; for normal (0,0,1) and origin z 10, pz is 10.5 and d is
        // 10.5.
        double constant = nx * px + ny * py + nz * pz;

        // Cosine between the move direction and the normal; near zero means the move runs parallel
        // to the plane and never crosses it.
        double denominator = nx * ux + ny * uy + nz * uz;
        if (denominator > -FLT_EPSILON && denominator < FLT_EPSILON) {
            return false;
        }

        double numerator = -(nx * prev[0] + ny * prev[1] + nz * prev[2] - constant);
        double ratio = numerator / denominator;
        // Ratio is the distance from prev to the plane along the unit direction; zero or negative
        // means the plane is at or behind the start point.
        if (ratio < FLT_EPSILON) {
            return false;
        }
        // The plane must lie within the segment length, compared as squares with a small
        // tolerance; prev z 10, cur z 11, d 10.5 gives ratio 0.5 and 1 minus 0.25, a hit.
        boolean gateHit = travel2 - ratio * ratio > -1e-6;
        if (!gateHit) {
            return false;
        }
        double hx = prev[0] + ux * ratio;
        double hy = prev[1] + uy * ratio;
        double hz = prev[2] + uz * ratio;
        BlockPos crossingBlock = new BlockPos((int) Math.floor(hx), (int) Math.floor(hy), (int) Math.floor(hz));
        boolean pass = isGateBlock(dimension, crossingBlock, gate);
        // The hit point is written whenever the plane is reached, even if the block check fails.
        intersection[0] = hx;
        intersection[1] = hy;
        intersection[2] = hz;
        return pass;
    }

    public static boolean isGateBlock(String dimension, BlockPos pos, RaceGate gate) {
        if (!gate.dimension.equals(dimension)) {
            return false;
        }
        int minX = gate.origin.getX();
        int minY = gate.origin.getY();
        int minZ = gate.origin.getZ();
        int maxX = gate.farthest.getX();
        int maxY = gate.farthest.getY();
        int maxZ = gate.farthest.getZ();
        // Each coordinate must lie from origin to farthest inclusive; an axis where origin exceeds
        // farthest admits no block.
        boolean insideX = minX == maxX ? minX == pos.getX() : minX <= pos.getX() && pos.getX() <= maxX;
        boolean insideY = minY == maxY ? minY == pos.getY() : minY <= pos.getY() && pos.getY() <= maxY;
        boolean insideZ = minZ == maxZ ? minZ == pos.getZ() : minZ <= pos.getZ() && pos.getZ() <= maxZ;
        if (!insideX || !insideY || !insideZ) {
            return false;
        }
        V3 originToCrossing = new V3(
                pos.getX() - minX,
                pos.getY() - minY,
                pos.getZ() - minZ
        );
        // Projects the block offset onto the gate's up and right vectors; offset (2,3,0) with up
        // (0,1,0) and right (1,0,0) gives row 3, column 2.
        int row = (int) Math.floor(originToCrossing.dot(gate.up));
        int column = (int) Math.floor(originToCrossing.dot(gate.right));
        // Rows outside the rowMin array have no range to test and count as outside the gate.
        if (row < 0 || row >= gate.rowMin.length) {
            return false;
        }
        int rowMin = gate.rowMin[row];
        int rowMax = gate.rowMax[row];
        return rowMin <= column && column <= rowMax;
    }
}
