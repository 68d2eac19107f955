/*
 * Adds a render frame pass that outlines each gate of the track being built as a white stroked
 * cuboid. register hooks the frame-pass event, onAddFramePass adds the pass, and the pass's
 * executes step calls drawBuildGates on each run. That method reads shared RaceClientState fields
 * and draws only when build mode is on, gates exist, a level is loaded and its dimension matches
 * the build dimension.
 */
package com.galtaro.fpvdrone.race.client;

import com.mojang.blaze3d.framegraph.FramePass;
import com.galtaro.fpvdrone.race.RaceClientState;
import com.galtaro.fpvdrone.race.net.GateBox;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.FramePassManager;
import net.minecraftforge.client.event.AddFramePassEvent;

/**
 * Draws the in-world outlines of the gates of the track being built, using the vanilla
 * gizmo system.
 */
final class RaceGizmos {

    private static final Identifier PASS_ID =
            Identifier.fromNamespaceAndPath("fpvdrone", "build_gates");

    // Opaque white (ARGB).
    private static final int WHITE = ARGB.colorFromFloat(1.0F, 1.0F, 1.0F, 1.0F);

    private RaceGizmos() {
    }

    static void register() {
        AddFramePassEvent.BUS.addListener(RaceGizmos::onAddFramePass);
    }

    private static void onAddFramePass(AddFramePassEvent event) {
        event.addPass(PASS_ID, new FramePassManager.PassDefinition() {
            @Override
            public void extracts(LevelTargetBundle bundle, FramePass pass, LevelRenderState state) {
                // The main render target is declared as both read and written, and the handle the
                // pass returns replaces bundle.main.
                bundle.main = pass.readsAndWrites(bundle.main);
            }

            @Override
            public void executes(LevelRenderState state) {
                drawBuildGates();
            }
        });
    }

    private static void drawBuildGates() {
        // Only the track being built.
        if (!RaceClientState.buildMode) {
            return;
        }
        List<GateBox> gates = RaceClientState.buildGates;
        if (gates.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // Only draw in the dimension the track is being built in.
        if (!RaceClientState.buildDimension.equals(mc.level.dimension().identifier().toString())) {
            return;
        }
        GizmoStyle style = GizmoStyle.stroke(WHITE);
        for (GateBox g : gates) {
            // Gate bounds are inclusive block coordinates, so one is added to each max to reach
            // the far faces; a gate with minX = maxX = 5 spans x from 5 to 6.
            AABB box = new AABB(g.minX(), g.minY(), g.minZ(),
                    g.maxX() + 1, g.maxY() + 1, g.maxZ() + 1);
            Gizmos.cuboid(box, style, true);
        }
    }
}
