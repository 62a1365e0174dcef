/*
 * Lets code outside Camera move it to given coordinates by casting a Camera instance to this
 * interface.
 */
package com.brarira.ragdollifiedpr.mixin;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for the protected {@link Camera#setPosition}.
 */
@Mixin(Camera.class)
public interface CameraPositionAccessor {

    /**
     * Mixin implements this method when the class loads, as a call to Camera.setPosition passing
     * the same x, y and z.
     */
    @Invoker("setPosition")
    void ragdollifiedpr$setPosition(double x, double y, double z);
}
