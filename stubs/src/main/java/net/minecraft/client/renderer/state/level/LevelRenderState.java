// Stand-in for Minecraft's LevelRenderState (not shipped with the mod).
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
