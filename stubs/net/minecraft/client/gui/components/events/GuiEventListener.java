// Stand-in for Minecraft, written from the mod's calls; not the real game.
package net.minecraft.client.gui.components.events;

/** Something on a screen that takes input. */
public interface GuiEventListener {
}
