// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.resources;

/** A namespaced id such as "fpvdrone:main". */
public record Identifier(String namespace, String path) {
    /**
     * This stub accepts any characters, but the game throws on invalid ones.
     */
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
