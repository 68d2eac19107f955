// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.world.item;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean is(Item other) {
        return item == other;
    }

    /**
     * Only air counts; the game also treats a zero count as empty.
     */
    public boolean isEmpty() {
        return item == Items.AIR;
    }

    @Override
    public String toString() {
        return item.toString();
    }
}
