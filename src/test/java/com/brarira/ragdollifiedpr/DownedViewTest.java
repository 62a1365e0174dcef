/*
 * Checks what the downed local player sees and hears, frame by frame and tick by tick. This covers
 * the hidden HUD and its prompt text, the knocked hearts, the vignette and eyelid overlay, the
 * desaturation post effect and the heartbeat sound. Frames are read both from the host log and
 * from the last GUI render, whose vertices overlayAlpha scans. The third test shortens bleed-out
 * to 5 seconds, so the change from full colour to shut eyes happens within the 70 ticks it runs,
 * and then it revives the player to show the normal view comes back.
 */
package com.brarira.ragdollifiedpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import org.junit.jupiter.api.Test;

/** What a downed player sees and hears. */
class DownedViewTest extends Harness {
    /**
     * The log prefix used when every HUD element is hidden; the prompt text follows it on the same
     * line.
     */
    private static final String ALL_HUD = "hud hidden [crosshair, hotbar, player_health, armor_level, food_level, experience_bar, chat];";

    /** The highest alpha of the last frame's overlay vertices from row y0 to y1 of 240: the eyelids are opaque, the vignette stops at 244. */
    private int overlayAlpha(float y0, float y1) {
        int max = 0;
        for (GuiElementRenderState element : game.lastGui.renderState().elements) {
            VertexConsumer vertices = new VertexConsumer();
            element.buildVertices(vertices);
            for (int i = 0; i < vertices.colours.size(); i++) {
                float y = vertices.positions.get(i)[1];
                // The top byte of each packed ARGB colour is its alpha; the unsigned shift keeps
                // it in the range 0 to 255.
                if (y >= y0 && y <= y1) max = Math.max(max, vertices.colours.get(i) >>> 24);
            }
        }
        return max;
    }

    private boolean heartsDrawn() {
        // Any sprite under hud/heart/ in the last GUI counts as hearts drawn.
        return game.lastGui.sprites.stream().anyMatch(s -> s.getPath().startsWith("hud/heart/"));
    }

    @Test
    void aDownedFrameShowsTheOverlayPromptsAndHeartsOnTheRagdoll() throws Exception {
        run("join amy 0 64 0", "join bo 1 64 0", "tick 2", "hurt amy 30", "tick 3");
        List<String> log = run("frame");
        assertLogged(log, "(on the ragdoll)");
        assertLogged(log, "view bob off, hurt tilt off");
        assertLogged(log, ALL_HUD + " text [Hold [Space] to give up...]");
        assertTrue(heartsDrawn());
        assertTrue(overlayAlpha(0, 240) > 0, "the vignette");
        assertTrue(overlayAlpha(120, 120) < 255, "the eyelids are apart");
        assertNotLogged(log, "post effect"); // full colour with most of a minute left
        // The fill count before reviving gives a baseline, so a new fill from the progress bar can
        // be detected.
        int fills = game.lastGui.fills;
        assertLogged(run("send bo revive_input varint:@amy", "tick 3", "frame"), "text [Being revived: 2%, Hold [Space]");
        assertTrue(game.lastGui.fills > fills, "the being-revived bar");
    }

    @Test
    void withTheHudShownOnlyTheHealthBarGivesWayToKnockedHearts() throws Exception {
        run("join cy 0 64 0", "join di 1 64 0", "config client hideHudWhenDowned false", "tick 40", "hurt cy 30", "tick 3");
        // With the HUD shown, only player_health is hidden to make room for the knocked hearts;
        // once showDownedHealth is off, nothing is hidden and no hearts are drawn.
        assertLogged(run("frame"), "hud hidden [player_health];");
        assertTrue(heartsDrawn());
        run("config client showDownedHealth false", "tick 40");
        assertLogged(run("frame"), "hud hidden [];");
        assertFalse(heartsDrawn());
        run("config client hideHudWhenDowned true", "config client showDownedHealth true", "tick 40");
    }

    @Test
    void asTheTimerRunsOutTheWorldGreysTheEyesShutAndTheHeartSpeedsUp() throws Exception {
        run("config common downedSeconds 5", "config common reviveSeconds 1", "tick 40",
                "join ed 0 64 0", "join flo 1 64 0", "tick 2", "hurt ed 30", "tick 3");
        List<String> log = run("frame");
        assertLogged(log, "post effect ragdollifiedpr:desaturate_");
        assertNotLogged(log, "desaturate_00");
        List<double[]> beats = new ArrayList<>(); // tick, volume, pitch
        for (int tick = 0; tick < 70; tick++) {
            for (String line : run("tick")) {
                String[] w = line.split(" ");
                // Each heartbeat line is split on spaces: word 3 is the volume and word 5 is the
                // pitch.
                if (line.startsWith("sound ragdollifiedpr:heartbeat")) beats.add(new double[] {tick, Double.parseDouble(w[3]), Double.parseDouble(w[5])});
            }
        }
        assertEquals(6, beats.size(), "three double beats");
        // Beats come in pairs of a beat and its echo, so i walks over the first beat of each pair,
        // and each pair is compared with the pair before it.
        for (int i = 0; i < 6; i += 2) {
            double[] beat = beats.get(i), echo = beats.get(i + 1);
            assertTrue(echo[0] - beat[0] <= 5 && echo[1] < beat[1] && echo[2] < beat[2], "echo quieter and lower, soon after");
            if (i > 0) assertTrue(beat[2] > beats.get(i - 2)[2], "pitch rises");
            if (i > 2) assertTrue(beat[0] - beats.get(i - 2)[0] < beats.get(i - 2)[0] - beats.get(i - 4)[0], "beats come faster");
        }
        // By now the post effect has reached desaturate_00, which the first frame did not use.
        assertLogged(run("frame"), "post effect ragdollifiedpr:desaturate_00");
        assertEquals(255, overlayAlpha(120, 120), "the eyelids meet in the middle");

        String revive = "send flo revive_input varint:@ed";
        // Five inputs 5 ticks apart cover the 20 ticks of reviveSeconds 1, so ed is revived before
        // the frame is taken.
        log = run(revive, "tick 5", revive, "tick 5", revive, "tick 5", revive, "tick 5", revive, "tick 5", "frame");
        assertLogged(log, "post effect released");
        assertLogged(log, "view bob on, hurt tilt on");
        run("config common downedSeconds 60", "config common reviveSeconds 10", "tick 40");
    }
}
