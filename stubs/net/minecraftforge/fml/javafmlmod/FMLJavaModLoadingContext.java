// Stand-in for Forge's mod loader, written from the mod's calls; not the real loader.
package net.minecraftforge.fml.javafmlmod;

/** Handed to the mod's constructor. */
public class FMLJavaModLoadingContext {
}
