package com.brarira.ragdollifiedpr.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.phys.Vec3;

/**
 * Poses a dragging player's arms to reach toward the ragdoll they are dragging.
 *
 * <p>The arms aim at the drag {@link DragDriver#gripOf grip}: the midpoint
 * between the dragged body's two grabbed parts.
 *
 * <p>First person draws both hands moved toward a grip pose. Third person
 * instead poses the two arm bones of the player model.
 */
public final class DragArmPose {

    /** Ticks to blend the arms between resting and the grasp — fade in/out so they never snap. */
    private static final float BLEND_TICKS = 8.0f;
    /** Shoulder height above the feet, the origin of the arm aim (third person). */
    private static final double SHOULDER_HEIGHT = 1.35;
    /** Per-side yaw offset of the arms (third person), so they frame a forward cone. */
    private static final float ARM_SPREAD = 0.16f;
    /**
     * Third-person arm-pitch limits (radians). The aim points forward-down at
     * the grip, but never more steeply than {@link #MIN_ARM_PITCH} and never
     * flatter than {@link #MAX_ARM_PITCH}.
     */
    private static final float MIN_ARM_PITCH = -1.92f; // ~-110°
    private static final float MAX_ARM_PITCH = -0.42f; // ~-24°
    private static final float MAX_ARM_YAW = 0.8f;     // keep the arms pointing forward
    /** Subtle roll, outward per side. */
    private static final float ARM_ROLL = 0.14f;

    // --- First-person grip pose (hand-local space). -------------------------
    private static final float GRIP_X = 0.74f; // slightly wider arm span
    private static final float GRIP_Y = -0.34f;
    private static final float GRIP_Z = -0.9f;

    // First-person hand pose the grip pose blends from.
    private static final float VANILLA_ARM_X = 0.64f;
    private static final float VANILLA_ARM_Y = -0.6f;
    private static final float VANILLA_ARM_Z = -0.72f;
    private static final float VANILLA_ARM_SPLAY = 45.0f;

    /**
     * Per-player grasp state: {@code blend} eases 0 → 1 as the grasp fades in,
     * {@code previousBlend} is last tick's value, and {@code grip} is the
     * world-space point the arms reach for ({@code null} while fading out).
     */
    private record Grab(float blend, float previousBlend, Vec3 grip) {}

    private static final java.util.Map<UUID, Grab> GRABS = new java.util.HashMap<>();

    /**
     * True only while {@link #renderFirstPerson} is drawing its hand models, so
     * {@link #applyThirdPerson} leaves those models alone.
     */
    private static boolean renderingFirstPerson;

    private DragArmPose() {}

    /** Eases each dragger's grasp in or out and tracks its world grip point. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            GRABS.clear();
            return;
        }
        final float step = 1.0f / BLEND_TICKS;

        // Fade the grasp in for every live dragger, refreshing its grip.
        for (Player player : mc.level.players()) {
            Vec3 grip = DragDriver.gripOf(player.getUUID());
            if (grip == null) continue;
            Grab current = GRABS.get(player.getUUID());
            // A new grasp starts at one step (0.125), not zero, and then climbs 0.125 a tick to a
            // cap of 1.0, so it is full after 8 ticks.
            float blend = current == null ? step : Math.min(1.0f, current.blend() + step);
            // previousBlend is 0 on the first tick so that first-person interpolation fades in
            // from nothing.
            GRABS.put(player.getUUID(), new Grab(blend, current == null ? 0.0f : current.blend(), grip));
        }
        // Fade it back out (and drop the entry once invisible) when it ends.
        java.util.Iterator<java.util.Map.Entry<UUID, Grab>> it = GRABS.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<UUID, Grab> entry = it.next();
            Grab grab = entry.getValue();
            // Entries refreshed by the loop above keep their grip and are left alone. Only grasps
            // whose drag ended get faded.
            if (grab.grip() != null && DragDriver.gripOf(entry.getKey()) != null) continue; // live
            float blend = grab.blend() - step;
            // Fading from 1.0 takes 8 ticks. The step is exact in binary, so the blend lands on
            // exactly 0 and the entry is removed rather than kept at zero.
            if (blend <= 0.0f) { it.remove(); continue; }
            // A null grip marks the fade-out and makes applyThirdPerson aim at restingGrip
            // instead.
            entry.setValue(new Grab(blend, grab.blend(), null));
        }
    }

    /** Clears all grasp state. */
    public static void clear() {
        GRABS.clear();
    }

    /**
     * Poses a player model's two arms to reach at the grip, blended by the grasp,
     * overriding the arm rotations already set on the model. While the grasp
     * fades out the arms aim at a resting point ahead of the body.
     */
    public static void applyThirdPerson(HumanoidModel<?> model, AvatarRenderState state) {
        // Skipped while the first-person hands are drawn, and skipped cheaply when no one is
        // grasping.
        if (renderingFirstPerson || GRABS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // Identify the player from the render state's entity id to look up their grasp.
        if (!(mc.level.getEntity(state.id) instanceof Player player)) return;

        Grab grab = GRABS.get(player.getUUID());
        if (grab == null) return; // fully relaxed — keep the model's resting pose
        float blend = grab.blend();
        // The resting point is recomputed every frame, so the fading arms follow the body's
        // turning.
        Vec3 target = grab.grip() != null ? grab.grip() : restingGrip(player);

        double dx = target.x - player.getX();
        double dz = target.z - player.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Shoulder height above the feet — the aim's origin.
        double dy = player.getY() + SHOULDER_HEIGHT - target.y;

        // Slope down to the grip, clamped between the pitch limits.
        double pitch = Math.atan2(dy, horizontal) - (Math.PI / 2.0);
        pitch = Mth.clamp((float) pitch, MIN_ARM_PITCH, MAX_ARM_PITCH);

        // Yaw in the body's local frame so both arms steer together, then offset
        // outward per side for the two-handed grasp.
        float bodyYaw = (float) Math.toRadians(Mth.wrapDegrees(player.yBodyRot));
        // Same yaw convention as facingOf: 0 faces +Z and positive turns toward -X.
        float worldYaw = (float) Math.atan2(-dx, dz);
        // Wrapping keeps the seam at ±180° from producing a near-2π difference. For example, 3.1 -
        // (-3.1) = 6.2 wraps to about -0.08, so the clamp keeps the correct side.
        float yaw = wrapRadians(worldYaw - bodyYaw);
        // Clamp so the arms stay pointing forward and never rotate backward.
        yaw = Mth.clamp(yaw, -MAX_ARM_YAW, MAX_ARM_YAW);

        // Blend each arm from its current (resting) pose toward the grasp by the
        // fade, so the arms melt in and out of the hold.
        blendArm(model.rightArm, (float) pitch, yaw - ARM_SPREAD, ARM_ROLL, blend);
        blendArm(model.leftArm, (float) pitch, yaw + ARM_SPREAD, -ARM_ROLL, blend);
    }

    /** A grip used while the grasp fades out — ahead of the body at hold height. */
    private static Vec3 restingGrip(Player player) {
        float yaw = (float) Math.toRadians(player.yBodyRot);
        return player.position().add(-Math.sin(yaw) * 0.8, DragDriver.holdHeight(), Math.cos(yaw) * 0.8);
    }

    private static float wrapRadians(float radians) {
        // Java's % keeps the sign of the dividend, so this lands in (-2π, 2π). The two corrections
        // narrow it to [-π, π).
        float wrapped = radians % ((float) Math.PI * 2.0f);
        if (wrapped >= (float) Math.PI) wrapped -= (float) Math.PI * 2.0f;
        if (wrapped < -(float) Math.PI) wrapped += (float) Math.PI * 2.0f;
        return wrapped;
    }

    /** Lerps one arm bone's rotations toward the target by {@code blend}. */
    private static void blendArm(net.minecraft.client.model.geom.ModelPart arm, float pitch, float yaw, float roll, float blend) {
        // blend 0 leaves the model's own pose untouched, and blend 1 replaces it fully.
        arm.xRot = Mth.lerp(blend, arm.xRot, pitch);
        arm.yRot = Mth.lerp(blend, arm.yRot, yaw);
        arm.zRot = Mth.lerp(blend, arm.zRot, roll);
    }

    /**
     * Renders the two posed first-person hands for {@code player}, ready to grip.
     * Returns {@code true} when drawn, or {@code false} when there is no grasp
     * or no player renderer.
     */
    public static boolean renderFirstPerson(PoseStack poseStack, SubmitNodeCollector collector, LocalPlayer player, int light, float tickDelta) {
        if (player == null || GRABS.isEmpty()) return false;
        Grab grab = GRABS.get(player.getUUID());
        if (grab == null || grab.blend() <= 0.0f) return false;

        AvatarRenderer<AbstractClientPlayer> renderer =
                Minecraft.getInstance().getEntityRenderDispatcher().getPlayerRenderer(player);
        if (renderer == null) return false;

        // Interpolates between the last two ticks for smooth per-frame motion, then eases with
        // smoothstep. Raw 0.25 gives 0.156 and raw 0.5 gives 0.5.
        float raw = Mth.clamp(Mth.lerp(tickDelta, grab.previousBlend(), grab.blend()), 0.0f, 1.0f);
        float blend = raw * raw * (3.0f - 2.0f * raw);
        // The flag is reset in finally, so a failure while drawing cannot leave third-person
        // posing switched off.
        renderingFirstPerson = true;
        try {
            renderGripArm(poseStack, collector, light, player, renderer, HumanoidArm.RIGHT, blend);
            renderGripArm(poseStack, collector, light, player, renderer, HumanoidArm.LEFT, blend);
        } finally {
            renderingFirstPerson = false;
        }
        return true;
    }

    private static void renderGripArm(PoseStack poseStack, SubmitNodeCollector collector, int light, LocalPlayer player, AvatarRenderer<AbstractClientPlayer> renderer, HumanoidArm arm, float blend) {
        // side mirrors every x offset and rotation for the left hand.
        float side = arm == HumanoidArm.RIGHT ? 1.0f : -1.0f;
        // Each hand's transforms are pushed and popped so they cannot leak into the other hand.
        poseStack.pushPose();

        // Blend from the resting hand pose to the grip, then apply the fixed
        // arm rendering transforms.
        poseStack.translate(side * Mth.lerp(blend, VANILLA_ARM_X, GRIP_X), Mth.lerp(blend, VANILLA_ARM_Y, GRIP_Y), Mth.lerp(blend, VANILLA_ARM_Z, GRIP_Z)); // shift toward the grip
        poseStack.mulPose(Axis.YP.rotationDegrees(side * VANILLA_ARM_SPLAY)); // first-person hand splay
        poseStack.translate(side * -1.0f, 3.6f, 3.5f);
        poseStack.mulPose(Axis.ZP.rotationDegrees(side * 120.0f));
        poseStack.mulPose(Axis.XP.rotationDegrees(200.0f));
        poseStack.mulPose(Axis.YP.rotationDegrees(side * -135.0f));
        poseStack.translate(side * 5.6f, 0.0f, 0.0f);
        Identifier skin = player.getSkin().body().texturePath();
        if (arm == HumanoidArm.RIGHT) {
            renderer.renderRightHand(poseStack, collector, light, skin, player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE));
        } else {
            renderer.renderLeftHand(poseStack, collector, light, skin, player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE));
        }
        poseStack.popPose();
    }
}
