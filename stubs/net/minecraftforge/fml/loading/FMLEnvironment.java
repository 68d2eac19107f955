// Stand-in for Forge's mod loader, written from the mod's calls; not the real loader.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /** Set by the launcher before the mod is constructed. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
