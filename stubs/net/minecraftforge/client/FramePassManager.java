// Stand-in for Forge's render passes, written from the mod's calls; not the real loader.
package net.minecraftforge.client;

import com.mojang.blaze3d.framegraph.FramePass;

import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.resources.Identifier;

import java.util.LinkedHashMap;
import java.util.Map;

/** The passes mods add to each frame: each extracts what it uses, then executes. */
public final class FramePassManager {
    public interface PassDefinition {
        void extracts(LevelTargetBundle bundle, FramePass pass, LevelRenderState state);

        void executes(LevelRenderState state);
    }

    private final Map<Identifier, PassDefinition> passes = new LinkedHashMap<>();

    public void add(Identifier id, PassDefinition pass) {
        passes.put(id, pass);
    }

    public void runFrame(LevelRenderState state) {
        for (Map.Entry<Identifier, PassDefinition> e : passes.entrySet()) {
            LevelTargetBundle bundle = new LevelTargetBundle();
            e.getValue().extracts(bundle, new FramePass(), state);
            e.getValue().executes(state);
        }
    }
}
