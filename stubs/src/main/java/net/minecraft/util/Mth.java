// Stand-in for Minecraft's Mth (not shipped with the mod): the maths helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;

    private Mth() {
    }

    public static float lerp(float t, float a, float b) {
        return a + t * (b - a);
    }

    public static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : Math.min(v, hi);
    }

    public static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : Math.min(v, hi);
    }

    public static int clamp(int v, int lo, int hi) {
        return Math.min(Math.max(v, lo), hi);
    }

    public static int ceil(double v) {
        return (int) Math.ceil(v);
    }

    public static int floor(double v) {
        return (int) Math.floor(v);
    }

    /**
     * Uses exact Math.sin, unlike Minecraft, which reads a precomputed table and so gives slightly
     * rounded values.
     */
    public static float sin(float v) {
        return (float) Math.sin(v);
    }

    public static float wrapDegrees(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    public static float degreesDifference(float from, float to) {
        return wrapDegrees(to - from);
    }
}
