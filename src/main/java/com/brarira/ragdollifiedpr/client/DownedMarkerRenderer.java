/*
 * Draws a spinning, bobbing, camera-facing textured square above the torso of each downed entity
 * listed by ClientDownedState, during the level geometry render event. onRenderLevel returns early
 * unless the marker is enabled in ReviveConfig and InteractApiCompat reports presence. It skips
 * entries for which isLocalDownedOwner is true and entities with no ragdoll state. It culls by
 * distance and fades near the range limit, then hands one quad per marker to the event's
 * SubmitNodeCollector. quad and vertex emit the four vertices with the distance-based alpha.
 */
package com.brarira.ragdollifiedpr.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.brarira.ragdollified.api.RagdollState;
import com.brarira.ragdollified.api.RagdollifiedApi;
import com.brarira.ragdollified.client.ClientEvents;
import com.brarira.ragdollifiedpr.compat.InteractApiCompat;
import com.brarira.ragdollifiedpr.config.ReviveConfig;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class DownedMarkerRenderer {

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("ragdollifiedpr", "textures/gui/downed_marker.png");

    /**
     * Half the quad's side in blocks, so each marker is 0.5 blocks across.
     */
    private static final float HALF_SIZE = 0.25f;

    private static final float SPIN_PER_TICK = 2.2f;
    private static final float BOB_HEIGHT = 0.07f;
    private static final float BOB_SPEED = 0.11f;

    /**
     * Kept squared so it can be compared with distanceToSqr directly; markers more than 96 blocks
     * from the eye are skipped.
     */
    private static final double MAX_DISTANCE_SQR = 96.0 * 96.0;
    /**
     * Alpha ramps from 0 at 96 blocks to 1 at 80 blocks and stays 1 closer in.
     */
    private static final double FADE_DISTANCE = 16.0;

    private DownedMarkerRenderer() {}

    public static void onRenderLevel(ClientEvents.LevelGeometry event) {
        if (!ReviveConfig.showDownedMarker() || !InteractApiCompat.isPresent()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        CameraRenderState camera = event.getLevelRenderState().cameraRenderState;
        Vec3 eye = camera.pos;
        // Adding the partial tick makes spin and bob move smoothly between game ticks rather than
        // stepping once per tick.
        double gameTime = mc.level.getGameTime() + mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        double height = ReviveConfig.downedMarkerHeight();

        RenderType type = RenderTypes.entityTranslucentEmissive(TEXTURE);
        PoseStack pose = event.getPoseStack();
        SubmitNodeCollector collector = event.getSubmitNodeCollector();

        for (Map.Entry<Integer, ClientDownedState.Entry> entry : ClientDownedState.downed()) {
            int id = entry.getKey();
            if (ClientDownedState.isLocalDownedOwner(id)) continue;

            Vec3 anchor = anchorOf(id);
            if (anchor == null) continue;
            double distSqr = eye.distanceToSqr(anchor);
            if (distSqr > MAX_DISTANCE_SQR) continue;
            float alpha = fade(distSqr);
            // Skips markers at the outer edge of the fade whose alpha would be near invisible.
            if (alpha <= 0.01f) continue;

            // Offset by entity id so nearby markers don't spin and bob in sync.
            double seed = gameTime + id * 7.0;
            // Degrees of spin, e.g. a seed of 100 gives 220 degrees.
            float spin = (float) ((seed * SPIN_PER_TICK) % 360.0);
            // Bob is a sine of the seed, wrapped to one turn, so the marker rises and falls 0.07
            // blocks around the configured height over roughly 57 ticks.
            double y = anchor.y + height + Mth.sin((float) ((seed * BOB_SPEED) % (Math.PI * 2.0))) * BOB_HEIGHT;

            pose.pushPose();
            // Places the marker relative to the camera eye, the same frame as eye.distanceToSqr
            // above.
            pose.translate(anchor.x - eye.x, y - eye.y, anchor.z - eye.z);
            // Applying the camera orientation keeps the square facing the viewer, and the 180
            // degree Y turn points its front back at the camera before it spins in that plane.
            pose.mulPose(camera.orientation);
            pose.mulPose(Axis.YP.rotationDegrees(180.0f));
            pose.mulPose(Axis.ZP.rotationDegrees(spin));
            collector.submitCustomGeometry(pose, type,
                    (last, consumer) -> quad(consumer, last, alpha));
            pose.popPose();
        }
    }

    /**
     * Null when the API has no ragdoll state for the id, which makes the caller skip the marker.
     */
    private static Vec3 anchorOf(int entityId) {
        return RagdollifiedApi.getState(entityId)
                .map(RagdollState::torsoPosition)
                .orElse(null);
    }

    /**
     * Example: at 88 blocks the result is (96 - 88) / 16 = 0.5; at 80 blocks or closer it is
     * clamped to 1.
     */
    private static float fade(double distSqr) {
        double dist = Math.sqrt(distSqr);
        double full = Math.sqrt(MAX_DISTANCE_SQR);
        return (float) Mth.clamp((full - dist) / FADE_DISTANCE, 0.0, 1.0);
    }

    /**
     * Corners go bottom-left, bottom-right, top-right, top-left, with v = 1 at the bottom so the
     * texture stands upright.
     */
    private static void quad(VertexConsumer consumer, PoseStack.Pose pose, float alpha) {
        Matrix4f m = pose.pose();
        // The alpha as 0–255, e.g. 0.5 gives 127.
        int alphaByte = (int) (alpha * 255.0f);
        vertex(consumer, m, pose, -HALF_SIZE, -HALF_SIZE, 0f, 1f, alphaByte);
        vertex(consumer, m, pose, HALF_SIZE, -HALF_SIZE, 1f, 1f, alphaByte);
        vertex(consumer, m, pose, HALF_SIZE, HALF_SIZE, 1f, 0f, alphaByte);
        vertex(consumer, m, pose, -HALF_SIZE, HALF_SIZE, 0f, 0f, alphaByte);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f position, PoseStack.Pose pose,
            float x, float y, float u, float v, int alpha) {
        // White vertex colour leaves the texture unchanged apart from alpha, and the full-bright
        // light value keeps world lighting from darkening the marker.
        consumer.addVertex(position, x, y, 0f)
                .setColor(255, 255, 255, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(pose, 0f, 0f, 1f);
    }
}
