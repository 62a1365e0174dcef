// Stand-in for Minecraft's ItemInHandRenderer (not shipped with the mod): draws, here records, the normal first-person hands.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public class ItemInHandRenderer {
    public void submitHandsWithItems(float partialTick, PoseStack poseStack, SubmitNodeCollector collector, LocalPlayer player, int packedLight) {
        Minecraft.getInstance().getEntityRenderDispatcher().getPlayerRenderer(player).handsDrawn.add("normal hands");
    }
}
