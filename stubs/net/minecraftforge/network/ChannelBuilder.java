// Stand-in for Forge's networking, written from the mod's calls; not the real loader.
package net.minecraftforge.network;

import net.minecraft.resources.Identifier;

/** Builds a channel; the stand-in has one game, so name and version need no checking. */
public final class ChannelBuilder {
    private ChannelBuilder() {
    }

    public static ChannelBuilder named(Identifier name) {
        return new ChannelBuilder();
    }

    /**
     * Ignored here; Forge rejects a connection whose protocol version differs.
     */
    public ChannelBuilder networkProtocolVersion(int version) {
        return this;
    }

    public SimpleChannel simpleChannel() {
        return new SimpleChannel();
    }
}
