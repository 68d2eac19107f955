// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item("air");
    public static final Item STICK = new Item("stick");

    private Items() {
    }
}
