/*
 * Builds the downed-state screen effect as a single GUI mesh of coloured quads. The mesh has a
 * dark vignette that can turn red, plus top and bottom eyelids that close toward the screen
 * middle. closure() turns timer progress into lid closure from a base tension, deterministic
 * pseudo-random blinks in 120-tick windows, and a scripted final shut. saturation() gives a
 * matching colour-saturation factor. render() takes the closure and a pulse from the caller and
 * derives vignette strength, uniform fade and redness. It then appends the vignette grid before
 * the lids and submits everything on a new GUI stratum. The class keeps no mutable state; every
 * method is a function of its arguments and the constants.
 */
package com.brarira.ragdollifiedpr.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.brarira.ragdollifiedpr.mixin.GuiGraphicsExtractorAccessor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.util.Mth;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;

final class DownedOverlay {

    /**
     * Lids are built from vertical strips this many pixels wide so their edge can curve.
     */
    private static final int SLICE = 3;

    /**
     * Height in pixels of the gradient at each lid edge; also how far open lids sit past the
     * screen edge and closed lids overlap past the middle.
     */
    private static final float FEATHER = 34.0f;
    /**
     * At full closure the lids at the screen's sides sit 55% nearer the middle than at the centre
     * column, so the corners close first.
     */
    private static final float CORNER_LEAD = 0.55f;

    private static final float VIGNETTE = 1.00f;
    /**
     * Vignette alpha starts at 0.84 and rises by 0.16 as progress reaches 1, before the beat is
     * added.
     */
    private static final float VIGNETTE_BASE = 0.84f;
    private static final float VIGNETTE_DRAIN = 0.16f;
    private static final float VIGNETTE_SPREAD_X = 0.85f;
    private static final float VIGNETTE_SPREAD_Y = 0.85f;
    /**
     * The vignette is a 40 by 24 grid, with colour interpolated between cell corners.
     */
    private static final int VIGNETTE_COLUMNS = 40;
    private static final int VIGNETTE_ROWS = 24;
    private static final float VIGNETTE_BEAT = 0.45f;
    private static final float BEAT_TIGHTEN = 1.5f;
    private static final float BEAT_MIN_BITE = 0.02f;
    /**
     * The uniform screen fade starts at progress 0.45 and reaches 0.80 at progress 1; the final
     * shut pushes it to 0.90.
     */
    private static final float SCREEN_FADE_START = 0.45f;
    private static final float SCREEN_FADE_MAX = 0.80f;
    private static final float SCREEN_FADE_BEAT = 0.20f;
    private static final float VIGNETTE_RED_BEAT = 0.35f;
    private static final float VIGNETTE_RED_START = 0.50f;
    private static final float SCREEN_FADE_RED = 0.04f;
    private static final float SCREEN_FADE_FINAL = 0.90f;

    /**
     * Saturation stays 1 up to progress 0.40, drains to 0.12 by progress 1, then to 0 through the
     * final shut.
     */
    private static final float SATURATION_START = 0.40f;
    private static final float SATURATION_DRAINED = 0.12f;
    private static final float SATURATION_FINAL = 0.0f;

    /**
     * Opaque black and fully transparent black in ARGB.
     */
    private static final int OPAQUE = 0xFF000000;
    private static final int CLEAR = 0;

    /**
     * At most one blink is anchored in each 120-tick window.
     */
    private static final double BLINK_INTERVAL = 120.0;

    /**
     * A window holds a blink when its noise falls below a rate between 0.65 and 1.00 that grows
     * with the timer, so late windows always blink.
     */
    private static final float BLINK_RATE_MIN = 0.65f;

    private static final float BLINK_RATE_MAX = 1.00f;
    private static final float BLINK_QUIET_BEFORE_SHUT_TICKS = 20f;
    private static final double BLINK_SPREAD = 55.0;
    /**
     * Minimum gap kept after the longest possible blink within one window.
     */
    private static final float BLINK_MIN_REST_TICKS = 35f;
    private static final float BLINK_MIN_LENGTH = 5f;
    private static final float BLINK_EXTRA_LENGTH = 9f;
    private static final float BLINK_HOLD_MIN_TICKS = 1f;
    private static final float BLINK_HOLD_MAX_TICKS = 40f;
    private static final float BLINK_MOTION_SLOW = 0.25f;
    private static final float BLINK_CLOSE_SHARE = 0.40f;
    private static final float BLINK_REOPEN_SCALE = 2.2f;

    /**
     * The final shut runs from 160 remaining ticks (30 + 130) to 30 remaining ticks and stays
     * complete after that.
     */
    private static final float FINAL_SHUT_TICKS = 30f;
    private static final float FINAL_SHUT_RAMP = 130f;

    private DownedOverlay() {
    }

    static void render(GuiGraphicsExtractor g, int screenW, int screenH, float closure, float progress, float remainingTicks, float pulse) {
        closure = Mth.clamp(closure, 0.0f, 1.0f);
        progress = Mth.clamp(progress, 0.0f, 1.0f);
        pulse = Mth.clamp(pulse, 0.0f, 1.0f);

        float curve = smoothstep(progress);
        // Pulse bites at 2% of its strength early on and at full strength by progress 1.
        float beat = pulse * Mth.lerp(curve, BEAT_MIN_BITE, 1.0f);
        // Example: progress 0.5 with no pulse gives 0.84 + 0.08 = 0.92.
        float vignette = Mth.clamp(VIGNETTE_BASE + VIGNETTE_DRAIN * progress + beat * VIGNETTE_BEAT, 0.0f, 1.0f);
        // Zero below progress 0.45, easing to 0.80 at progress 1, plus a beat term that grows with
        // progress.
        float screen = SCREEN_FADE_MAX * smoothstep((progress - SCREEN_FADE_START) / (1.0f - SCREEN_FADE_START))
                + beat * SCREEN_FADE_BEAT * progress;
        float finalShut = smoothstep(finalShutProgress(remainingTicks));
        screen = Mth.lerp(finalShut, screen, SCREEN_FADE_FINAL);
        // Red appears only after progress 0.5 and peaks at progress 1.
        float redness = smoothstep((progress - VIGNETTE_RED_START) / (1.0f - VIGNETTE_RED_START));
        float vignetteRed = VIGNETTE_RED_BEAT * beat * redness;
        float screenRed = SCREEN_FADE_RED * finalShut;

        float centre = screenH * 0.5f;
        // Open lids travel past half the screen by FEATHER so their gradient is fully off-screen.
        float reach = centre + FEATHER;
        List<Corner> quads = new ArrayList<>();

        buildVignette(quads, screenW, screenH, vignette, beat, screen, vignetteRed, screenRed);
        buildLids(quads, screenW, screenH, closure, centre, reach);

        // A new stratum layers the mesh above GUI elements added earlier; the pose is copied so
        // later changes to g.pose() don't move it.
        g.nextStratum();
        ((GuiGraphicsExtractorAccessor) g).ragdollifiedpr$guiRenderState()
                .addGuiElement(new OverlayMesh(new Matrix3x2f(g.pose()), quads, new ScreenRectangle(0, 0, screenW, screenH)));
    }

    /**
     * One vertex; the list holds groups of four, each drawn as one quad by the GUI pipeline.
     */
    private record Corner(float x, float y, int colour) {
    }

    private record OverlayMesh(Matrix3x2fc pose, List<Corner> quads, ScreenRectangle bounds) implements GuiElementRenderState {

        @Override
        public void buildVertices(VertexConsumer vertices) {
            for (Corner c : quads) {
                vertices.addVertexWith2DPose(pose, c.x(), c.y()).setColor(c.colour());
            }
        }

        @Override
        public RenderPipeline pipeline() {
            return RenderPipelines.GUI;
        }

        @Override
        public TextureSetup textureSetup() {
            return TextureSetup.noTexture();
        }

        @Override
        public ScreenRectangle scissorArea() {
            // No scissor, so the mesh is never clipped.
            return null;
        }
    }

    /**
     * Example: progress 0.7 maps to 0.5 before easing, giving 1 - 0.5 * 0.88 = 0.56 before any
     * final shut.
     */
    static float saturation(float progress, float remainingTicks) {
        progress = Mth.clamp(progress, 0.0f, 1.0f);
        float drain = smoothstep((progress - SATURATION_START) / (1.0f - SATURATION_START));
        float s = Mth.lerp(drain, 1.0f, SATURATION_DRAINED);
        float finalShut = smoothstep(finalShutProgress(remainingTicks));
        return Mth.lerp(finalShut, s, SATURATION_FINAL);
    }

    /**
     * Cell corners are also mapped to -1..1 on each axis so the vignette is centred regardless of
     * screen size.
     */
    private static void buildVignette(List<Corner> quads, int w, int h, float strength, float beat, float finalFade, float redBeat, float redFinal) {
        for (int col = 0; col < VIGNETTE_COLUMNS; col++) {
            float x0 = w * col / (float) VIGNETTE_COLUMNS;
            float x1 = w * (col + 1) / (float) VIGNETTE_COLUMNS;
            float nx0 = 2.0f * col / VIGNETTE_COLUMNS - 1.0f;
            float nx1 = 2.0f * (col + 1) / VIGNETTE_COLUMNS - 1.0f;
            for (int row = 0; row < VIGNETTE_ROWS; row++) {
                float y0 = h * row / (float) VIGNETTE_ROWS;
                float y1 = h * (row + 1) / (float) VIGNETTE_ROWS;
                float ny0 = 2.0f * row / VIGNETTE_ROWS - 1.0f;
                float ny1 = 2.0f * (row + 1) / VIGNETTE_ROWS - 1.0f;

                int tl = vignetteColour(nx0, ny0, strength, beat, finalFade, redBeat, redFinal);
                int tr = vignetteColour(nx1, ny0, strength, beat, finalFade, redBeat, redFinal);
                int br = vignetteColour(nx1, ny1, strength, beat, finalFade, redBeat, redFinal);
                int bl = vignetteColour(nx0, ny1, strength, beat, finalFade, redBeat, redFinal);
                // Skip cells that are effectively transparent at every corner.
                if ((alphaOf(tl) | alphaOf(tr) | alphaOf(br) | alphaOf(bl)) <= 2) {
                    continue;
                }
                // Corners are added bottom-left, bottom-right, top-right, top-left.
                quads.add(new Corner(x0, y1, bl));
                quads.add(new Corner(x1, y1, br));
                quads.add(new Corner(x1, y0, tr));
                quads.add(new Corner(x0, y0, tl));
            }
        }
    }

    /**
     * lid is each lid edge's distance from the middle row. At closure 0 it equals reach, so both
     * lids sit off-screen. At closure 1 it is -FEATHER everywhere, so the lids cross the middle
     * and cover the whole screen.
     */
    private static void buildLids(List<Corner> quads, int w, int h, float closure, float centre, float reach) {
        for (int x0 = 0; x0 < w; x0 += SLICE) {
            int x1 = Math.min(w, x0 + SLICE);
            float mid = 0.5f * (x0 + x1);
            float u = 2.0f * mid / w - 1.0f;
            float profile = 1.0f - CORNER_LEAD * closure * u * u;
            float lid = (1.0f - closure) * reach * profile - closure * FEATHER;

            float lidTop = centre - lid;
            float lidBottom = centre + lid;

            if (lidTop > 0) {
                int solidEnd = (int) Math.min(h, lidTop);
                // The top lid is opaque above lidTop - FEATHER and fades to clear at lidTop; both
                // ends are clamped to the screen.
                int clearStart = (int) Mth.clamp(lidTop - FEATHER, 0, h);
                if (clearStart > 0) {
                    band(quads, x0, 0, x1, clearStart, OPAQUE, OPAQUE);
                }
                if (solidEnd > clearStart) {
                    band(quads, x0, clearStart, x1, solidEnd, OPAQUE, CLEAR);
                }
            }
            if (lidBottom < h) {
                // The bottom lid mirrors the top: clear at lidBottom, opaque from FEATHER pixels
                // below it.
                int clearEnd = (int) Mth.clamp(lidBottom, 0, h);
                int solidStart = (int) Mth.clamp(lidBottom + FEATHER, 0, h);
                if (solidStart > clearEnd) {
                    band(quads, x0, clearEnd, x1, solidStart, CLEAR, OPAQUE);
                }
                if (solidStart < h) {
                    band(quads, x0, solidStart, x1, h, OPAQUE, OPAQUE);
                }
            }
        }
    }

    /**
     * innerColour is given to the y0 edge and outerColour to the y1 edge, so the gradient runs
     * vertically.
     */
    private static void band(List<Corner> quads, int x0, int y0, int x1, int y1, int innerColour, int outerColour) {
        quads.add(new Corner(x0, y0, innerColour));
        quads.add(new Corner(x0, y1, outerColour));
        quads.add(new Corner(x1, y1, outerColour));
        quads.add(new Corner(x1, y0, innerColour));
    }

    /**
     * Colour is black or dark red, with red only in the red channel. The elliptical radius is 1.7
     * at a screen corner and 0 at the centre. A beat multiplies it by up to 2.5, pulling the dark
     * edge inward. Alpha is at least the uniform fade and never above 0.96.
     */
    private static int vignetteColour(float nx, float ny, float strength, float beat, float finalFade, float redBeat, float redFinal) {
        float tighten = 1.0f + beat * BEAT_TIGHTEN;
        float radial = nx * nx * VIGNETTE_SPREAD_X + ny * ny * VIGNETTE_SPREAD_Y;
        radial = Mth.clamp(radial * tighten, 0.0f, 1.0f);
        float ramp = smoothstep(radial);
        float alpha = VIGNETTE * strength * ramp;
        alpha = Math.max(alpha, finalFade);
        float red = Mth.clamp(redBeat * ramp + redFinal, 0.0f, 1.0f);
        int a = (int) (255.0f * Math.min(0.96f, alpha));
        int r = (int) (255.0f * red);
        return (a << 24) | (r << 16);
    }

    private static int alphaOf(int colour) {
        return colour >>> 24;
    }

    /**
     * Final-shut keyframes, as shut progress against lid level: close to 0.60, part to 0.34, close
     * to 0.90 and hold, ease back to 0.60, then shut fully.
     */
    private static final float[] STRUGGLE_AT = {0.00f, 0.208f, 0.285f, 0.454f, 0.515f, 0.592f, 1.00f};
    private static final float[] STRUGGLE_LEVEL = {0.00f, 0.60f, 0.34f, 0.90f, 0.90f, 0.60f, 1.00f};

    static float closure(float progress, float remainingTicks, float totalTicks, double gameTime) {
        float p = Mth.clamp(progress, 0.0f, 1.0f);
        // Base lid tension runs from 0.03 at progress 0 to 0.33 at progress 1.
        float tension = 0.03f + 0.30f * p * p;
        int current = Mth.floor(gameTime / BLINK_INTERVAL);

        float event = 0.0f;
        // Neighbouring windows are checked too, because jitter can push a blink's start before or
        // after its own window.
        for (int i = current - 1; i <= current + 1; i++) {
            double anchor = i * BLINK_INTERVAL;
            float t = timerAt(anchor, gameTime, p, totalTicks);
            // Noise depends only on the window index, so every frame makes the same blink decision
            // for that window.
            if (noise(i, 668265263) >= Mth.lerp(t, BLINK_RATE_MIN, BLINK_RATE_MAX)) {
                continue;
            }
            float tired = t * t;
            // Tiredness is the squared timer, so late blinks hold shut up to 40 ticks and move up
            // to 25% slower.
            float hold = Mth.lerp(tired, BLINK_HOLD_MIN_TICKS, BLINK_HOLD_MAX_TICKS);
            float movement = 1.0f + BLINK_MOTION_SLOW * tired;
            double jitter = (noise(i, -1640531527) * 2.0 - 1.0) * blinkSpread(hold, movement);
            double start = anchor + jitter;
            float baseLength = BLINK_MIN_LENGTH + (float) noise(i, -2048144789) * BLINK_EXTRA_LENGTH;
            float length = baseLength * movement;
            float tick = (float) (gameTime - start);
            // Only a blink under way at gameTime contributes.
            if (tick < 0.0f || tick > blinkLength(length, hold)) {
                continue;
            }
            // Drop blinks that would end too close to the final shut sequence.
            float timeLeftAtBlink = remainingTicks + tick - blinkLength(length, hold);
            if (timeLeftAtBlink < FINAL_SHUT_TICKS + FINAL_SHUT_RAMP + BLINK_QUIET_BEFORE_SHUT_TICKS) {
                continue;
            }
            event = Math.max(event, blinkProfile(tick, length, hold));
        }
        // The blink closes the lids the rest of the way from the tension, e.g. tension 0.33 with a
        // half-closed blink gives 0.665.
        float lids = tension + event * (1.0f - tension);

        return Math.min(1.0f, Math.max(lids, finalShut(remainingTicks)));
    }

    /**
     * Estimates the timer's progress at the window anchor, e.g. progress 0.5, 1200 total ticks and
     * an anchor 120 ticks ago gives 0.4; with no total it uses the current progress.
     */
    private static float timerAt(double anchor, double gameTime, float progress, float totalTicks) {
        if (totalTicks <= 0.0f) return progress;
        float ticksAgo = (float) (gameTime - anchor);
        return Mth.clamp(progress - ticksAgo / totalTicks, 0.0f, 1.0f);
    }

    /**
     * Example: 95 remaining ticks gives 1 - 65 / 130 = 0.5.
     */
    private static float finalShutProgress(float remainingTicks) {
        return Mth.clamp(1.0f - (remainingTicks - FINAL_SHUT_TICKS) / FINAL_SHUT_RAMP, 0.0f, 1.0f);
    }

    /**
     * Eases between the keyframes around the current shut progress. Example: shut 0.25 lies 0.545
     * of the way from 0.208 to 0.285, which eases to about 0.567. That gives a level of about 0.45
     * on the way from 0.60 to 0.34. Past the last keyframe it returns 1.
     */
    private static float finalShut(float remainingTicks) {
        float shut = finalShutProgress(remainingTicks);
        if (shut <= 0.0f) return 0.0f;
        for (int i = 1; i < STRUGGLE_AT.length; i++) {
            if (shut <= STRUGGLE_AT[i]) {
                float into = STRUGGLE_AT[i] - STRUGGLE_AT[i - 1];
                // Equal neighbouring keyframes would divide by zero, so they snap to the later
                // level.
                float t = into <= 0.0f ? 1.0f : (shut - STRUGGLE_AT[i - 1]) / into;
                return Mth.lerp(smoothstep(t), STRUGGLE_LEVEL[i - 1], STRUGGLE_LEVEL[i]);
            }
        }
        return 1.0f;
    }

    /**
     * The first 40% of length closes, then the lid holds for hold ticks, then it reopens over the
     * remaining 60% stretched by 2.2. Example: length 10 and hold 1 close by tick 4, open from
     * tick 5 and finish at 18.2.
     */
    private static float blinkProfile(float tick, float length, float hold) {
        float close = length * BLINK_CLOSE_SHARE;
        float rise = (length - close) * BLINK_REOPEN_SCALE;
        if (tick < close) return smoothstep(tick / close);
        if (tick < close + hold) return 1.0f;
        return smoothstep(1.0f - (tick - close - hold) / rise);
    }

    private static float blinkLength(float length, float hold) {
        float close = length * BLINK_CLOSE_SHARE;
        return close + hold + (length - close) * BLINK_REOPEN_SCALE;
    }

    /**
     * Limits jitter so the longest possible blink plus the rest gap still fits in a window.
     * Example: hold 1 and movement 1 give a longest blink of 25.08 ticks and a spread of (120 -
     * 25.08 - 35) / 2 = 29.96.
     */
    private static double blinkSpread(float hold, float movement) {
        float longestLength = (BLINK_MIN_LENGTH + BLINK_EXTRA_LENGTH) * movement;
        float longest = blinkLength(longestLength, hold);
        double safe = (BLINK_INTERVAL - longest - BLINK_MIN_REST_TICKS) / 2.0;
        return Math.max(0.0, Math.min(BLINK_SPREAD, safe));
    }

    // Deterministic hash of seed and salt, mapped to [0, 1].
    private static double noise(int seed, int salt) {
        // Int multiplication wraps on purpose to mix the bits; the low 24 bits divided by 2^24 - 1
        // give a value from 0 to 1 inclusive.
        int v = seed * 374761393 + salt;
        v = (v ^ (v >>> 13)) * 1274126177;
        v ^= v >>> 16;
        return (v & 0x00FFFFFF) / 16777215.0;
    }

    /**
     * Clamps first, so inputs below 0 or above 1 give 0 or 1; callers rely on this to pass
     * unbounded ratios.
     */
    private static float smoothstep(float value) {
        float t = Mth.clamp(value, 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }
}
