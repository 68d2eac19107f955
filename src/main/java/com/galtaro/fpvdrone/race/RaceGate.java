package com.galtaro.fpvdrone.race;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * One gate: a flat rectangle of blocks from the frame corner {@code a} to the opposite corner
 * {@code b}, the frame included. Its opening is addressed by row (along {@link #up}) and column
 * (along {@link #right}) from {@link #origin}, as GateCrossing reads them.
 */
public class RaceGate {

    private static final V3 UNIT_X = new V3(1f, 0f, 0f);
    private static final V3 UNIT_Y = new V3(0f, 1f, 0f);
    private static final V3 UNIT_Z = new V3(0f, 0f, 1f);

    public final String dimension;
    /** The two clicked corner blocks of the frame. */
    public final BlockPos a;
    public final BlockPos b;
    /** The clicked face of {@code a}; null for a stored face that could not be decoded. */
    public final Direction face;

    /** Min and max corner of a..b; selectGates overwrites them with the stored ones. */
    public BlockPos origin;
    public BlockPos farthest;

    /** Unit vectors along the world axes, all positive: across the gate, then its rows and columns. */
    public final V3 normal;
    public final V3 up;
    public final V3 right;

    /**
     * The opening's column range per row, set by getInterior; empty until then, so no block
     * counts as the gate's before its opening is known.
     */
    public int[] rowMin = new int[0];
    public int[] rowMax = new int[0];

    /** Set by selectGates. */
    public String raceTrackId;
    public int index;

    public RaceGate(String dimension, BlockPos a, Direction face, BlockPos b) {
        this.dimension = dimension;
        this.a = a;
        this.face = face;
        this.b = b;
        // origin and farthest are the componentwise min and max. For example, a = (5,70,3) and b =
        // (2,64,3) give origin (2,64,3) and farthest (5,70,3).
        this.origin = new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()),
                Math.min(a.getZ(), b.getZ()));
        this.farthest = new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()),
                Math.max(a.getZ(), b.getZ()));
        // Without a face, the axis on which both corners lie takes its place.
        Direction.Axis axis = face != null ? face.getAxis()
                : a.getX() == b.getX() ? Direction.Axis.X
                : a.getZ() == b.getZ() ? Direction.Axis.Z : Direction.Axis.Y;
        this.normal = axis == Direction.Axis.X ? UNIT_X : axis == Direction.Axis.Y ? UNIT_Y : UNIT_Z;
        // Upright gates take +Y as up; a gate lying flat takes +Z as up and +X as right.
        this.up = axis == Direction.Axis.Y ? UNIT_Z : UNIT_Y;
        // With an X normal, up is Y and right is Z. With a Z normal, up is Y and right is X.
        this.right = axis == Direction.Axis.X ? UNIT_Z : UNIT_X;
    }

    /**
     * Finds the opening from the world with {@code solid} (dimension, pos) and stores its row
     * ranges on this gate. The rectangle is scanned in the plane of {@link #origin}: open blocks
     * that connect to the rectangle's edge through open blocks are outside the frame, the rest are
     * the opening. A row without opening gets rowMin &gt; rowMax; a gate without an enclosed
     * opening gets empty blocks.
     */
    public GetInteriorResult getInterior(BiPredicate<String, BlockPos> solid) {
        V3 span = new V3(farthest.getX() - origin.getX(), farthest.getY() - origin.getY(),
                farthest.getZ() - origin.getZ());
        // The axes are positive units, so the dot product is the extent along them. For example,
        // span (3,6,0) with up Y gives 7 rows.
        int rows = Math.round(span.dot(up)) + 1;
        int columns = Math.round(span.dot(right)) + 1;
        boolean[][] open = new boolean[rows][columns];
        boolean[][] outside = new boolean[rows][columns];
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                open[r][c] = !solid.test(dimension, blockAt(r, c));
                // Open cells on the rectangle's border seed the flood as outside.
                boolean edge = r == 0 || c == 0 || r == rows - 1 || c == columns - 1;
                if (open[r][c] && edge) {
                    outside[r][c] = true;
                    queue.add(new int[] {r, c});
                }
            }
        }
        // Flood the outside inwards through open blocks, four neighbours in the plane.
        int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (!queue.isEmpty()) {
            int[] cell = queue.poll();
            for (int[] s : steps) {
                int r = cell[0] + s[0];
                int c = cell[1] + s[1];
                // Only four neighbours are used, so an open cell touching the outside diagonally
                // still counts as opening.
                if (r >= 0 && r < rows && c >= 0 && c < columns && open[r][c] && !outside[r][c]) {
                    outside[r][c] = true;
                    queue.add(new int[] {r, c});
                }
            }
        }
        GetInteriorResult result = new GetInteriorResult();
        result.blocks = new ArrayList<>();
        result.rowMin = new int[rows];
        result.rowMax = new int[rows];
        for (int r = 0; r < rows; r++) {
            // An empty row keeps columns > -1.
            result.rowMin[r] = columns;
            result.rowMax[r] = -1;
            for (int c = 0; c < columns; c++) {
                if (open[r][c] && !outside[r][c]) {
                    result.blocks.add(blockAt(r, c));
                    result.rowMin[r] = Math.min(result.rowMin[r], c);
                    // Columns are scanned in ascending order, so the last open one is the row's
                    // maximum.
                    result.rowMax[r] = c;
                }
            }
        }
        // Each call replaces the ranges from the world as it is now.
        rowMin = result.rowMin;
        rowMax = result.rowMax;
        return result;
    }

    /** Centre of the gate's blocks in world coordinates (the max block included). */
    public V3 getCenter() {
        // The +1 reaches the far side of the max block. For example, x from 2 to 5 gives a centre
        // at 4.0.
        return new V3((origin.getX() + farthest.getX() + 1) / 2f, (origin.getY() + farthest.getY() + 1) / 2f,
                (origin.getZ() + farthest.getZ() + 1) / 2f);
    }

    private BlockPos blockAt(int row, int column) {
        // Rounding turns the float axis components into exact block offsets.
        return origin.offset(Math.round(up.x * row + right.x * column), Math.round(up.y * row + right.y * column),
                Math.round(up.z * row + right.z * column));
    }
}
