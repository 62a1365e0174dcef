package com.brarira.ragdollifiedpr.mixin;

import com.brarira.ragdollifiedpr.client.ClientDownedState;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.KeyboardInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Freezes local movement while downed by zeroing the keyboard input at the end
 * of KeyboardInput.tick().
 */
@Mixin(KeyboardInput.class)
public abstract class DownedInputMixin {

    /**
     * Injected at TAIL so the zeroing runs after vanilla has read the keys for this tick; any
     * earlier and tick would refill the fields.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void ragdollifiedpr$freezeWhileDowned(boolean isSneaking, float sneakingSpeedMultiplier, CallbackInfo ci) {
        // A negative id means the local player isn't downed, so vanilla input passes through
        // untouched.
        if (ClientDownedState.localDownedEntityId() < 0) {
            return;
        }
        Input input = (Input) (Object) this;
        input.f_108568_ = false;
        input.f_108569_ = false;
        input.f_108570_ = false;
        input.f_108571_ = false;
        input.f_108572_ = false;
        input.f_108573_ = false;
        // leftImpulse/forwardImpulse are the derived axes the controls map onto.
        input.f_108567_ = 0.0F;
        input.f_108566_ = 0.0F;
    }
}
