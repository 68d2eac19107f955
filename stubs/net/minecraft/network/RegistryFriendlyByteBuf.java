// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.network;

/** The buffer play packets are written to. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {
        super();
    }

    public RegistryFriendlyByteBuf(byte[] bytes) {
        super(bytes);
    }
}
