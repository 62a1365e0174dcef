/*
 * Smooths the camera of the local downed player: each camera-angle event eases a stored position
 * and yaw, pitch and roll toward that frame's target and writes them back through the accessor and
 * the event. The first frame after activation, and any frame with a large gap, snaps to the target
 * instead. A frame with no local downed body deactivates smoothing, so the next downed stretch
 * starts with a snap.
 */
package com.brarira.ragdollifiedpr.client;

import com.brarira.ragdollified.client.ClientEvents;
import com.brarira.ragdollifiedpr.mixin.CameraPositionAccessor;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class DownedCameraSmoothing {
    /**
     * Time constants in seconds; after one constant about 63% of the gap is closed.
     */
    private static final float POSITION_TAU = 0.09f;
    private static final float ROTATION_TAU = 0.07f;
    /**
     * Caps the step after a stall, so a 1 s hitch moves as if 0.2 s passed.
     */
    private static final float MAX_FRAME_SECONDS = 0.20f;
    /**
     * 4 blocks, squared.
     */
    private static final double SNAP_DISTANCE_SQR = 16.0D;
    private static final float SNAP_DEGREES = 90.0f;
    /**
     * Most the smoothed position may lag behind the target, in blocks.
     */
    private static final double MAX_TRAIL = 0.45D;
    private static boolean active;
    private static long lastFrameNanos;
    private static double x;
    private static double y;
    private static double z;
    private static float yaw;
    private static float pitch;
    private static float roll;

    private DownedCameraSmoothing() {
    }

    public static void onComputeCameraAngles(ClientEvents.CameraAngles event) {
        if (ClientDownedState.localDownedEntityId() < 0) {
            active = false;
            return;
        }

        Camera camera = event.getCamera();
        Vec3 target = camera.position();
        long now = System.nanoTime();
        if (!active || shouldSnap(target, event)) {
            adopt(target, event);
            active = true;
            lastFrameNanos = now;
            return;
        }

        // A step of zero seconds is skipped, but the stored values are still applied.
        float seconds = Math.min((now - lastFrameNanos) / 1_000_000_000.0f, MAX_FRAME_SECONDS);
        lastFrameNanos = now;
        if (seconds > 0.0f) {
            advance(target, event, seconds);
        }

        ((CameraPositionAccessor) camera).ragdollifiedpr$setPosition(x, y, z);
        event.setYaw(yaw);
        event.setPitch(pitch);
        event.setRoll(roll);
    }

    private static void advance(
            Vec3 target,
            ClientEvents.CameraAngles event,
            float seconds
    ) {
        // Frame-rate independent easing: at 1/60 s, position alpha ≈ 1 - exp(-0.185) ≈ 0.17 and
        // rotation alpha ≈ 0.21.
        float positionAlpha = 1.0f - (float) Math.exp(-seconds / POSITION_TAU);
        x += (target.x - x) * positionAlpha;
        y += (target.y - y) * positionAlpha;
        z += (target.z - z) * positionAlpha;
        clampTrail(target);

        float rotationAlpha = 1.0f - (float) Math.exp(-seconds / ROTATION_TAU);
        yaw = approachAngle(yaw, event.getYaw(), rotationAlpha);
        pitch = approachAngle(pitch, event.getPitch(), rotationAlpha);
        roll = approachAngle(roll, event.getRoll(), rotationAlpha);
    }

    /**
     * Pulls the position back along the same direction to exactly MAX_TRAIL, e.g. 0.9 blocks away
     * scales by 0.5.
     */
    private static void clampTrail(Vec3 target) {
        double dx = x - target.x;
        double dy = y - target.y;
        double dz = z - target.z;
        double distanceSqr = dx * dx + dy * dy + dz * dz;
        if (distanceSqr <= MAX_TRAIL * MAX_TRAIL) return;
        double scale = MAX_TRAIL / Math.sqrt(distanceSqr);
        x = target.x + dx * scale;
        y = target.y + dy * scale;
        z = target.z + dz * scale;
    }

    private static boolean shouldSnap(Vec3 target, ClientEvents.CameraAngles event) {
        return target.distanceToSqr(x, y, z) > SNAP_DISTANCE_SQR
                || Math.abs(Mth.degreesDifference(yaw, event.getYaw())) > SNAP_DEGREES
                || Math.abs(Mth.degreesDifference(pitch, event.getPitch())) > SNAP_DEGREES
                || Math.abs(Mth.degreesDifference(roll, event.getRoll())) > SNAP_DEGREES;
    }

    private static void adopt(Vec3 target, ClientEvents.CameraAngles event) {
        x = target.x;
        y = target.y;
        z = target.z;
        yaw = event.getYaw();
        pitch = event.getPitch();
        roll = event.getRoll();
    }

    /**
     * Moves along the shorter arc and wraps the result, so crossing the ±180 seam turns the short
     * way instead of the long way round.
     */
    private static float approachAngle(float current, float target, float alpha) {
        return Mth.wrapDegrees(current + Mth.degreesDifference(current, target) * alpha);
    }

    /**
     * Makes the next downed frame adopt the target.
     */
    public static void reset() {
        active = false;
    }
}
