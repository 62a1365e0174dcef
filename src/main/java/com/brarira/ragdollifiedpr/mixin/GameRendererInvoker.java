/*
 * Casting a GameRenderer to this interface lets other code call its setPostEffect method with a
 * post-effect Identifier.
 */
package com.brarira.ragdollifiedpr.mixin;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes {@code GameRenderer#setPostEffect}. */
@Mixin(GameRenderer.class)
public interface GameRendererInvoker {

    @Invoker("setPostEffect")
    void ragdollifiedpr$setPostEffect(Identifier postEffectId);
}
