/*
 * Gives DragArmPose the first chance to draw the first-person hands each frame. When it reports
 * that it drew the gripping arm, the vanilla hand and item rendering is cancelled; otherwise
 * rendering continues unchanged.
 */
package com.brarira.ragdollifiedpr.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.ragdollifiedpr.client.DragArmPose;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders the local player's first-person arm gripping a dragged body, replacing the
 * normal hand rendering whenever {@link DragArmPose} draws it.
 */
@Mixin(value = ItemInHandRenderer.class, priority = 1500)
public abstract class DragHandMixin {

    @Inject(method = "submitHandsWithItems", at = @At("HEAD"), cancellable = true)
    private void ragdollifiedpr$renderGrip(float partialTick, PoseStack poseStack, SubmitNodeCollector collector,
                                           LocalPlayer player, int packedLight, CallbackInfo ci) {
        // Every argument of the vanilla call, including partialTick, is passed through, so the
        // grip is drawn with the same pose stack, collector and lighting as the normal hands.
        if (DragArmPose.renderFirstPerson(poseStack, collector, player, packedLight, partialTick)) {
            ci.cancel();
        }
    }
}
