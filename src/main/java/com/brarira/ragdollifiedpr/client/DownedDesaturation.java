package com.brarira.ragdollifiedpr.client;

import com.brarira.ragdollifiedpr.mixin.GameRendererInvoker;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Desaturates the whole frame while the local player is downed by switching
 * between the bundled {@code ragdollifiedpr:desaturate_NN} post-effect chains.
 *
 * <p>Only one post chain is active at a time, so the effect is claimed only
 * while needed and handed back to the camera entity's own post-effect when
 * released.
 */
final class DownedDesaturation {

    /**
     * How many distinct desaturation levels are bundled.
     *
     * <p>Each level is its own post chain identified by {@link Identifier}, so
     * changing the level means switching chains.
     */
    private static final int STEPS = 16;

    /**
     * Saturation at or above which the frame counts as full colour and the
     * effect is released.
     */
    private static final float IDLE = 0.995f;

    /**
     * Holds desaturate_00 through desaturate_15, where the index is the step.
     */
    private static final Identifier[] EFFECTS = new Identifier[STEPS];

    static {
        for (int step = 0; step < STEPS; step++) {
            EFFECTS[step] = Identifier.fromNamespaceAndPath("ragdollifiedpr",
                    String.format(Locale.ROOT, "desaturate_%02d", step));
        }
    }

    /**
     * The step currently applied, or {@code -1} when this class is not
     * claiming the chain. Tracked so the same chain is not set again every
     * frame.
     */
    private static int applied = -1;

    private DownedDesaturation() {}

    /**
     * Sets how grey the world is — {@code 0} fully desaturated, {@code 1}
     * untouched. Values at full colour release the effect instead of applying
     * a chain that would change nothing.
     */
    static void render(Minecraft mc, float saturation) {
        if (saturation >= IDLE) {
            release();
            return;
        }

        // Round to the nearest bundled level.
        int step = Mth.clamp(Math.round(Mth.clamp(saturation, 0.0f, 1.0f) * (STEPS - 1)), 0, STEPS - 1);
        if (step == STEPS - 1) {
            // The top level is full colour, so treat it as a release.
            release();
            return;
        }
        if (step == applied) {
            return;
        }
        ((GameRendererInvoker) mc.gameRenderer).ragdollifiedpr$setPostEffect(EFFECTS[step]);
        applied = step;
    }

    /**
     * Hands the chain back to the camera entity's own post-effect, or clears
     * it. No-op when this class never claimed it.
     */
    static void release() {
        if (applied < 0) {
            return;
        }
        // Reset first so the next render with greying applies its chain again.
        applied = -1;
        Minecraft mc = Minecraft.getInstance();
        mc.gameRenderer.checkEntityPostEffect(mc.getCameraEntity());
    }
}
