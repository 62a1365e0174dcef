/*
 * Injects at the start of heal and of every knockback method, and cancels the call when
 * DownedManager says the entity's downed state forbids it, so the vanilla body is skipped
 * entirely.
 */
package com.brarira.ragdollifiedpr.fabric.mixin;

import com.brarira.ragdollifiedpr.DownedManager;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Blocks healing and knockback where the downed state forbids them. */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    /**
     * The cast through Object is needed because the mixin class is not a LivingEntity subtype at
     * compile time.
     */
    @Inject(method = "heal", at = @At("HEAD"), cancellable = true)
    private void ragdollifiedpr$blockHeal(float amount, CallbackInfo ci) {
        if (DownedManager.blocksHeal((LivingEntity) (Object) this)) {
            ci.cancel();
        }
    }

    /**
     * The "knockback*" pattern targets every method whose name begins with knockback, and because
     * the handler takes only CallbackInfo it fits each of them whatever their parameters.
     */
    @Inject(method = {"knockback*"}, at = @At("HEAD"), cancellable = true)
    private void ragdollifiedpr$blockKnockback(CallbackInfo ci) {
        if (DownedManager.blocksKnockback((LivingEntity) (Object) this)) {
            ci.cancel();
        }
    }
}
