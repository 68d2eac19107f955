// Stand-in for Brigadier (com.mojang.brigadier), written from the mod's calls; not the real library.
package com.mojang.brigadier;

/** Text of a command message. */
public interface Message {
    String getString();
}
