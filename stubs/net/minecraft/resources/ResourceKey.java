// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.resources;

/** A typed key; levels are keyed by their dimension id. */
public record ResourceKey<T>(Identifier identifier) {
    /**
     * This stub takes no registry. The game's create also takes the registry key.
     */
    public static <T> ResourceKey<T> create(Identifier id) {
        return new ResourceKey<>(id);
    }
}
