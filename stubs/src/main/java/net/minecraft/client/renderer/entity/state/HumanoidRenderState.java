// Stand-in for Minecraft's HumanoidRenderState (not shipped with the mod).
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState {
}
