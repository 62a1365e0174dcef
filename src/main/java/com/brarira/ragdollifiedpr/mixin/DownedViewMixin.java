/*
 * Cancels both the walking view bob and the hurt camera tilt in GameRenderer, at the start of each
 * call, whenever the client has a local downed entity id.
 */
package com.brarira.ragdollifiedpr.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ragdollifiedpr.client.ClientDownedState;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses walking- and hurt-driven view bob while the local player is downed.
 */
@Mixin(GameRenderer.class)
public abstract class DownedViewMixin {

    @Inject(method = "bobView", at = @At("HEAD"), cancellable = true)
    private void ragdollifiedpr$noWalkBobWhileDowned(CameraRenderState cameraState, PoseStack poseStack, CallbackInfo ci) {
        // A negative id means the player is not downed, so any id of zero or above counts as
        // downed; for example, an id of 0 still suppresses the bob.
        if (ClientDownedState.localDownedEntityId() >= 0) ci.cancel();
    }

    @Inject(method = "bobHurt", at = @At("HEAD"), cancellable = true)
    private void ragdollifiedpr$noHurtTiltWhileDowned(CameraRenderState cameraState, PoseStack poseStack, CallbackInfo ci) {
        if (ClientDownedState.localDownedEntityId() >= 0) ci.cancel();
    }
}
