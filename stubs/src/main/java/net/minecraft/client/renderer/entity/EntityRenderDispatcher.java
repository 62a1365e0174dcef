// Stand-in for Minecraft's EntityRenderDispatcher (not shipped with the mod): one player renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;

public class EntityRenderDispatcher {
    private final AvatarRenderer<AbstractClientPlayer> playerRenderer = new AvatarRenderer<>();

    public AvatarRenderer<AbstractClientPlayer> getPlayerRenderer(AbstractClientPlayer player) {
        return playerRenderer;
    }
}
