package com.galtaro.fpvdrone.race;

import static org.junit.jupiter.api.Assertions.*;

import com.galtaro.fpvdrone.DroneCollision;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class GateGeometryTest {

    private static final String DIM = "minecraft:overworld";
    private static final int[] X = {1, 0, 0}, Y = {0, 1, 0}, Z = {0, 0, 1};

    /** 5 x 5 frames: low corner, clicked face, normal, the two in-plane axes. */
    static Stream<Arguments> frames() {
        // In each frame the normal runs along the clicked face's axis, and p and q span the gate's
        // plane.
        return Stream.of(
                Arguments.of("upright facing Z", new BlockPos(0, 64, 10), Direction.NORTH, Z, X, Y),
                Arguments.of("upright facing X", new BlockPos(10, 64, 0), Direction.EAST, X, Z, Y),
                Arguments.of("lying flat", new BlockPos(-2, 64, -2), Direction.UP, Y, X, Z));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("frames")
    void flightCountsOnlyThroughTheHole(String name, BlockPos lo, Direction face, int[] n, int[] p, int[] q) {
        int[] d = {p[0] + q[0], p[1] + q[1], p[2] + q[2]}; // one block along both in-plane axes
        // Four blocks along both in-plane axes make a 5 x 5 frame: lo (0, 64, 10) with d (1, 1, 0)
        // gives hi (4, 68, 10).
        BlockPos hi = lo.offset(4 * d[0], 4 * d[1], 4 * d[2]);
        // The hole is the 3 x 3 inner blocks, one block in from every edge.
        Set<BlockPos> holeBlocks = box(lo.offset(d[0], d[1], d[2]), hi.offset(-d[0], -d[1], -d[2]));
        Set<BlockPos> world = box(lo, hi);
        world.removeAll(holeBlocks);
        // The far corner clicked first: the gate orders the corners itself.
        RaceGate gate = new RaceGate(DIM, hi, face, lo);
        V3 c = gate.getCenter();
        double[] hole = {c.x, c.y, c.z};
        // A block counts as solid only in the gate's dimension and only where the frame stands.
        GetInteriorResult interior = gate.getInterior((dim, pos) -> dim.equals(DIM) && world.contains(pos));

        // The opening is the hole: rows 1 to 3 span columns 1 to 3, the frame's rows 0 and 4 nothing.
        assertEquals(holeBlocks, new HashSet<>(interior.blocks));
        assertEquals(List.of("none", "1..3", "1..3", "1..3", "none"), rows(gate));

        // A straight flight through the centre along the normal must count.
        assertTrue(through(gate, hole, n));
        // Two blocks aside is the frame, four is outside it.
        for (int[] side : new int[][] {p, q}) {
            for (int k : new int[] {-2, 2, 4}) {
                assertFalse(through(gate, at(hole, side, k), n), "aside " + k);
            }
        }
    }

    @Test
    void rectangleWithoutEnclosedOpeningHasNone() {
        BlockPos a = new BlockPos(0, 64, 10), b = new BlockPos(4, 68, 10);
        Set<BlockPos> cup = box(a, b);
        cup.removeAll(box(new BlockPos(1, 65, 10), new BlockPos(3, 68, 10))); // a U: the hole opens upwards
        // A solid slab, a U open upwards and empty air all enclose no opening.
        for (Set<BlockPos> world : List.of(box(a, b), cup, Set.<BlockPos>of())) {
            RaceGate gate = new RaceGate(DIM, a, Direction.SOUTH, b);
            assertTrue(gate.getInterior((d, pos) -> world.contains(pos)).blocks.isEmpty());
            assertEquals(Collections.nCopies(5, "none"), rows(gate));
            // The point is the middle of the rectangle, so a miss here means no part of it counts.
            assertFalse(through(gate, new double[] {2.5, 66.5, 10.5}, Z));
        }
    }

    @Test
    void headOnCollisionMirrorsTheMove() {
        // The sideways part is zero and normalizes to zero, so the move mirrors back.
        DroneCollision.Result headOn = DroneCollision.resolve(new V3(0, 0, 1), V3.ZERO, new V3(0, 0, 10));
        assertV3(0, 0, -2, headOn.velocity());
        assertV3(0, 0, -1, headOn.displacement());
    }

    /** Each row's opening columns, "min..max" or "none". */
    private static List<String> rows(RaceGate g) {
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < g.rowMin.length; r++) {
            // A row whose minimum is above its maximum has no opening.
            rows.add(g.rowMin[r] > g.rowMax[r] ? "none" : g.rowMin[r] + ".." + g.rowMax[r]);
        }
        return rows;
    }

    private static void assertV3(float x, float y, float z, V3 v) {
        assertArrayEquals(new float[] {x, y, z}, new float[] {v.x, v.y, v.z}, 1e-5f);
    }

    /** A tick's flight along n from 1.5 before the point to 1.5 past it. */
    private static boolean through(RaceGate gate, double[] point, int[] n) {
        // Three blocks of travel, centred on the point.
        return GateCrossing.passedThrough(gate, DIM, at(point, n, -1.5), at(point, n, 1.5), new double[3]);
    }

    private static double[] at(double[] point, int[] axis, double k) {
        return new double[] {point[0] + axis[0] * k, point[1] + axis[1] * k, point[2] + axis[2] * k};
    }

    private static Set<BlockPos> box(BlockPos lo, BlockPos hi) {
        Set<BlockPos> blocks = new HashSet<>();
        // Both corners are included in every axis.
        for (int x = lo.getX(); x <= hi.getX(); x++)
            for (int y = lo.getY(); y <= hi.getY(); y++)
                for (int z = lo.getZ(); z <= hi.getZ(); z++)
                    blocks.add(new BlockPos(x, y, z));
        return blocks;
    }
}
