// Stand-in for Minecraft's AvatarRenderState (not shipped with the mod): the rendered player's entity id.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
    public int id;
}
