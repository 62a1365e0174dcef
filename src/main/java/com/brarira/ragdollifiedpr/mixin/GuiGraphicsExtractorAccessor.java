package com.brarira.ragdollifiedpr.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the GUI render state held by {@link GuiGraphicsExtractor}. */
@Mixin(GuiGraphicsExtractor.class)
public interface GuiGraphicsExtractorAccessor {

    /**
     * Mixin generates this getter for the guiRenderState field; the prefix avoids name clashes.
     */
    @Accessor("guiRenderState")
    GuiRenderState ragdollifiedpr$guiRenderState();
}
