// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.UUID;

public abstract class Player extends LivingEntity {
    private static final EntityDimensions STANDING = EntityDimensions.scalable(0.6F, 1.8F).withEyeHeight(1.62F);
    private static final EntityDimensions CROUCHING = EntityDimensions.scalable(0.6F, 1.5F).withEyeHeight(1.27F);

    private final Abilities abilities = new Abilities();
    private ItemStack mainHand = ItemStack.EMPTY;

    protected Player(Level level, UUID uuid, String name) {
        super(level, uuid, name);
        refreshDimensions();
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return pose == Pose.CROUCHING ? CROUCHING : STANDING;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Sends the abilities to the player's client; nothing to do on the client itself. */
    public void onUpdateAbilities() {
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public void setMainHandItem(ItemStack stack) {
        mainHand = stack;
    }
}
