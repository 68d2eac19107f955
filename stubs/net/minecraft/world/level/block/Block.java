// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final BlockState defaultState;
    private final boolean twoHigh;

    public Block(String name, boolean solid, boolean twoHigh) {
        this.name = name;
        this.twoHigh = twoHigh;
        this.defaultState = new BlockState(this, solid);
    }

    public String getName() {
        return name;
    }

    /** True for a block such as a door that takes two blocks when placed. */
    public boolean isTwoHigh() {
        return twoHigh;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return name;
    }
}
