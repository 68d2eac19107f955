// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/**
 * Unlike the game's states, this holds no properties such as facing.
 */
public class BlockState {
    private final Block block;
    private final boolean solid;

    public BlockState(Block block, boolean solid) {
        this.block = block;
        this.solid = solid;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isAir() {
        return !solid && block.getName().equals("air");
    }

    @Override
    public String toString() {
        return block.getName();
    }
}
