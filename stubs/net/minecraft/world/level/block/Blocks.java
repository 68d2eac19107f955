// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Blocks {
    private static final Map<String, Block> BY_NAME = new LinkedHashMap<>();

    public static final Block AIR = add("air", false, false);
    public static final Block STONE = add("stone", true, false);
    public static final Block DIRT = add("dirt", true, false);
    public static final Block COBBLESTONE = add("cobblestone", true, false);
    public static final Block OAK_PLANKS = add("oak_planks", true, false);
    public static final Block GLASS = add("glass", true, false);
    public static final Block TARGET = add("target", true, false);
    public static final Block TORCH = add("torch", false, false);
    public static final Block OAK_DOOR = add("oak_door", false, true);

    private Blocks() {
    }

    private static Block add(String name, boolean solid, boolean twoHigh) {
        Block block = new Block(name, solid, twoHigh);
        BY_NAME.put(name, block);
        return block;
    }

    /** The block with this name ("stone" or "minecraft:stone"), or null. */
    public static Block byName(String name) {
        return BY_NAME.get(name.toLowerCase(java.util.Locale.ROOT).replace("minecraft:", ""));
    }
}
