package com.brarira.ragdollifiedpr.mixin;

import com.brarira.ragdollifiedpr.client.DragArmPose;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Poses a player's arms after the humanoid model is set up in third person,
 * so they reach for a body being dragged.
 */
@Mixin(HumanoidModel.class)
public abstract class DragArmMixin {

    /**
     * Injected at TAIL so these rotations override the ones setupAnim just set; earlier they would
     * be overwritten.
     */
    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void ragdollifiedpr$reachForDraggedBody(HumanoidRenderState state, CallbackInfo ci) {
        // Other humanoid render states keep their normal pose.
        if (state instanceof AvatarRenderState avatarState) {
            DragArmPose.applyThirdPerson((HumanoidModel<?>) (Object) this, avatarState);
        }
    }
}
